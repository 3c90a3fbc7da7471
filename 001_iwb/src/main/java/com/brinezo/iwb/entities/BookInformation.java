/*
 * Holds one book-related record as plain string fields plus a numeric attachment id, and offers
 * two independent orderings over such records. The natural order compares only pgsort and the
 * static comparator compares only dtsort, both as plain strings, so callers must fill the matching
 * key on every element before sorting. equals and hashCode use the same thirteen fields and leave
 * out pgsort, dtsort and the logger, so two objects can compare as 0 and still be unequal.
 */
package com.brinezo.iwb.entities;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class BookInformation implements Serializable, Comparable<BookInformation> {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private String questionNo;

	private String fileNo;

	private String attachmentUrl;

	private String annotatedDate;

	private String type;

	private String pageNumber;
	
	private String pageNo;

	private String lessonNo;
	
	private String chapterNo;

	private String note;

	private Long attachmentId;

	private String launchItem;

	/**
	 * Instantiates a new book information.
	 */
	public BookInformation() {

	}

	/**
	 * Shared by all instances; being static, it is not part of the serialized state.
	 */
	public static Logger log=Logger.getLogger(BookInformation.class);
	public String getDtsort() {
		return dtsort;
	}

	public void setDtsort(String dtsort) {
		this.dtsort = dtsort;
	}

	public String getPgsort() {
		return pgsort;
	}

	public void setPgsort(String pgsort) {
		this.pgsort = pgsort;
	}
	/**
	 * Read by compareTo; it is public, so it can be set directly as well as through setPgsort.
	 */
	public String pgsort;
	/**
	 * Read by the bookInformation comparator; public like pgsort, so setDtsort is not the only way
	 * to change it.
	 */
	public String dtsort;
	public String getFileName() {
		return fileName;
	}

	public String getQuestionNo() {
		return questionNo;
	}

	public String getFileNo() {
		return fileNo;
	}

	/**
	 * Gets the attahment url.
	 * 
	 * @return the attahment url
	 */
	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	/**
	 * Gets the annotation date.
	 * 
	 * @return the annotation date
	 */
	public String getAnnotatedDate() {
		return annotatedDate;
	}

	/**
	 * Sets the file name.
	 * 
	 * @param fileName
	 *            the new file name
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Sets the question no.
	 * 
	 * @param questionNo
	 *            the new question no
	 */
	public void setQuestionNo(String questionNo) {
		this.questionNo = questionNo;
	}

	/**
	 * Sets the file no.
	 * 
	 * @param fileNo
	 *            the new file no
	 */
	public void setFileNo(String fileNo) {
		this.fileNo = fileNo;
	}

	/**
	 * Sets the atachment url.
	 * 
	 * @param attachmentUrl
	 *            the new atachment url
	 */
	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	/**
	 * Sets the annotation date.
	 * 
	 * @param annotatedDate
	 *            the new annotation date
	 */
	public void setAnnotatedDate(String annotatedDate) {
		this.annotatedDate = annotatedDate;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the new type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the page number.
	 * 
	 * @return the page number
	 */
	public String getPageNumber() {
		return pageNumber;
	}

	/**
	 * Sets the page number.
	 * 
	 * @param pageNumber
	 *            the new page number
	 */
	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getLessonNo() {
		return lessonNo;
	}

	public void setLessonNo(String lessonNo) {
		this.lessonNo = lessonNo;
	}

	public String getChapterNo() {
		return chapterNo;
	}

	public void setChapterNo(String chapterNo) {
		this.chapterNo = chapterNo;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getLaunchItem() {
		return launchItem;
	}

	public void setLaunchItem(String launchItem) {
		this.launchItem = launchItem;
	}

	/**
	 * Compares the strings character by character, so "10" sorts before "9" because '1' is lower
	 * than '9'. A null pgsort on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(BookInformation bookInfo) {
		// Both entries log pageNumber, not the pgsort that decides the order. Together with the
		// separator line, every comparison writes three info entries, so sorting a long list
		// writes many lines.
		log.info("File Name of this..."+this.getPageNumber()+" ... ");
		log.info("File Name of this..."+bookInfo.getPageNumber()+" ... ");
		log.info("-------------------------------------------------------------------------");
		return pgsort.compareTo(bookInfo.getPgsort());
	}

	
	/**
	 * Ascending lexicographic order by dtsort, for example "05" before "5" because '0' is lower
	 * than '5'. It applies only when passed to a sort call and leaves the natural order unchanged.
	 * A null dtsort on either side, or a null book1 or book2, throws NullPointerException.
	 */
	public static Comparator<BookInformation> bookInformation = new Comparator<BookInformation>() {

		public int compare(BookInformation book1, BookInformation book2) {
			String dtName1 = book1.getDtsort();

			String dtName2 = book2.getDtsort();

			return dtName1.compareTo(dtName2);

		}

	};

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	
	/**
	 * Folds the fields in a fixed order, multiplying the running value by 31 before each add, and
	 * counts a null field as 0. With every field null the result is 31 to the 13th power, wrapped
	 * into int range. The field list must stay identical to the one in equals, or equal objects
	 * could hash differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((annotatedDate == null) ? 0 : annotatedDate.hashCode());
		result = prime * result
				+ ((attachmentId == null) ? 0 : attachmentId.hashCode());
		result = prime * result
				+ ((attachmentUrl == null) ? 0 : attachmentUrl.hashCode());
		result = prime * result
				+ ((chapterNo == null) ? 0 : chapterNo.hashCode());
		result = prime * result
				+ ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + ((fileNo == null) ? 0 : fileNo.hashCode());
		result = prime * result
				+ ((launchItem == null) ? 0 : launchItem.hashCode());
		result = prime * result + ((lessonNo == null) ? 0 : lessonNo.hashCode());
		result = prime * result + ((note == null) ? 0 : note.hashCode());
		result = prime * result + ((pageNo == null) ? 0 : pageNo.hashCode());
		result = prime * result
				+ ((pageNumber == null) ? 0 : pageNumber.hashCode());
		result = prime * result
				+ ((questionNo == null) ? 0 : questionNo.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance is never equal to this one.
	 * Each field then matches when both sides are null or when they are equal by the field's own
	 * equals. A field added here needs the same entry in hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BookInformation other = (BookInformation) obj;
		if (annotatedDate == null) {
			if (other.annotatedDate != null)
				return false;
		} else if (!annotatedDate.equals(other.annotatedDate))
			return false;
		if (attachmentId == null) {
			if (other.attachmentId != null)
				return false;
		} else if (!attachmentId.equals(other.attachmentId))
			return false;
		if (attachmentUrl == null) {
			if (other.attachmentUrl != null)
				return false;
		} else if (!attachmentUrl.equals(other.attachmentUrl))
			return false;
		if (chapterNo == null) {
			if (other.chapterNo != null)
				return false;
		} else if (!chapterNo.equals(other.chapterNo))
			return false;
		if (fileName == null) {
			if (other.fileName != null)
				return false;
		} else if (!fileName.equals(other.fileName))
			return false;
		if (fileNo == null) {
			if (other.fileNo != null)
				return false;
		} else if (!fileNo.equals(other.fileNo))
			return false;
		if (launchItem == null) {
			if (other.launchItem != null)
				return false;
		} else if (!launchItem.equals(other.launchItem))
			return false;
		if (lessonNo == null) {
			if (other.lessonNo != null)
				return false;
		} else if (!lessonNo.equals(other.lessonNo))
			return false;
		if (note == null) {
			if (other.note != null)
				return false;
		} else if (!note.equals(other.note))
			return false;
		if (pageNo == null) {
			if (other.pageNo != null)
				return false;
		} else if (!pageNo.equals(other.pageNo))
			return false;
		if (pageNumber == null) {
			if (other.pageNumber != null)
				return false;
		} else if (!pageNumber.equals(other.pageNumber))
			return false;
		if (questionNo == null) {
			if (other.questionNo != null)
				return false;
		} else if (!questionNo.equals(other.questionNo))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

}
