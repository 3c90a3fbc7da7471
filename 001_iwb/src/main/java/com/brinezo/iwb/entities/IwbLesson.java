/*
 * JPA entity for a row of iwb_lessons: a lesson's number, description, type character, page range
 * and chapter code, linked many-to-one to an IwbChapter. Mapping sits on the getters, so property
 * access applies, and three getters change the JSON: the chapter link is left out, the type is
 * renamed and the start page is renamed.
 */
package com.brinezo.iwb.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.annotate.JsonProperty;

@Entity
@Table(name = "iwb_lessons")
public class IwbLesson implements Serializable {

	private static final long serialVersionUID = -3353010435495216742L;

	private Integer id;

	private IwbChapter iwbChapter;

	private String lessonNo;

	private String lessonDesc;

	private Character lessonType;

	private Integer startPage;

	private Integer endPage;

	private String chapterNo;

	public IwbLesson() {
	}

	/**
	 * Leaves id null for the identity column to fill; passing the chapter here sets the link that
	 * actually gets stored.
	 */
	public IwbLesson(final IwbChapter iwbChapter, final String lessonNo,
			final String lessonDesc, final Character lessonType,
			final Integer startPage, final Integer endPage,
			final String chapterNo) {
		this.iwbChapter = iwbChapter;
		this.lessonNo = lessonNo;
		this.lessonDesc = lessonDesc;
		this.lessonType = lessonType;
		this.startPage = startPage;
		this.endPage = endPage;
		this.chapterNo = chapterNo;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID", unique = true, nullable = false)
	public Integer getId() {
		return this.id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * This side owns CHAPTER_ID, so setIwbChapter is what saves the link; Jackson drops this
	 * property from a lesson's JSON to avoid looping back into the chapter.
	 */
	@JsonBackReference("Chapter-Lessons")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CHAPTER_ID")
	public IwbChapter getIwbChapter() {
		return this.iwbChapter;
	}

	public void setIwbChapter(final IwbChapter iwbChapter) {
		this.iwbChapter = iwbChapter;
	}

	@Column(name = "LESSON_NO", length = 40)
	public String getLessonNo() {
		return this.lessonNo;
	}

	public void setLessonNo(final String lessonNo) {
		this.lessonNo = lessonNo;
	}

	@Column(name = "LESSON_DESC", length = 100)
	public String getLessonDesc() {
		return this.lessonDesc;
	}

	public void setLessonDesc(final String lessonDesc) {
		this.lessonDesc = lessonDesc;
	}

	/**
	 * Written to JSON as isPractice, carrying the stored character as is.
	 */
	@JsonProperty("isPractice")
	@Column(name = "LESSON_TYPE")
	public Character getLessonType() {
		return this.lessonType;
	}

	public void setLessonType(final Character lessonType) {
		this.lessonType = lessonType;
	}

	/**
	 * Written to JSON as page_num; endPage and chapterNo keep their own names.
	 */
	@JsonProperty("page_num")
	@Column(name = "START_PAGE")
	public Integer getStartPage() {
		return this.startPage;
	}

	public void setStartPage(final Integer startPage) {
		this.startPage = startPage;
	}

	@Column(name = "END_PAGE")
	public Integer getEndPage() {
		return this.endPage;
	}

	public void setEndPage(final Integer endPage) {
		this.endPage = endPage;
	}

	/**
	 * A string copy of the chapter number held apart from CHAPTER_ID; its column allows 45
	 * characters against 30 on the chapter.
	 */
	@Column(name = "CHAPTER_NO", length = 45)
	public String getChapterNo() {
		return this.chapterNo;
	}

	public void setChapterNo(final String chapterNo) {
		this.chapterNo = chapterNo;
	}

}
