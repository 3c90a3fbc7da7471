/*
 * Plain data holder for a supplement tied to a book page and a question, with a file number and
 * name, a note, a bookmark flag and a type string. Every field is set and read through getters and
 * setters that do no checks.
 */
package com.brinezo.iwb.model;

public class Supplement {

	private Integer bookId;
	
	/**
	 * Page and question numbers are kept as strings, so values need not be numeric.
	 */
	private String pageNo;
	
	private String questionNo;
	
	private Long fileNo;
	
	private String fileName;
	
	private String note;
	
	private Boolean bookmarked;
	
	private String supplementType;
	
	public Integer getBookId() {
		return bookId;
	}
	
	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}
	
	public String getPageNo() {
		return pageNo;
	}
	
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	
	public String getQuestionNo() {
		return questionNo;
	}
	
	public void setQuestionNo(String questionNo) {
		this.questionNo = questionNo;
	}
	
	public Long getFileNo() {
		return fileNo;
	}
	
	public void setFileNo(Long fileNo) {
		this.fileNo = fileNo;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Returns the wrapper, which stays null until setBookmarked is called, so callers testing it
	 * as a primitive must allow for null.
	 */
	public Boolean getBookmarked() {
		return bookmarked;
	}

	public void setBookmarked(Boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	public String getSupplementType() {
		return supplementType;
	}
	
	public void setSupplementType(String supplementType) {
		this.supplementType = supplementType;
	}
}
