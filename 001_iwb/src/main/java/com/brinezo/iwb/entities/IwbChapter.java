/*
 * JPA entity for a row of iwb_chapters: a chapter's number, name, page range and a book code,
 * linked many-to-one to an IwbBook through BOOK_ID and holding its IwbLesson rows. Mapping
 * annotations sit on the getters, so the provider reads and writes state through these accessors.
 * Jackson references break the book–chapter–lesson cycle: a chapter's JSON carries its lessons but
 * not its book, and each lesson's JSON leaves out its chapter.
 */
package com.brinezo.iwb.entities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonManagedReference;

@Entity
@Table(name = "iwb_chapters")
public class IwbChapter implements Serializable {

	private static final long serialVersionUID = -1187455471628199949L;

	private Integer id;

	private IwbBook iwbBook;

	private String chapterNo;

	private String chapterName;

	private Integer startPage;

	private Integer endPage;

	private String book;

	private Set<IwbLesson> iwbLessons;

	public IwbChapter() {
		// Starts with an empty set so lessons can be added at once; the full constructor instead
		// keeps whatever set it is given, null included.
		iwbLessons = new HashSet<IwbLesson>();
	}

	public IwbChapter(final IwbBook iwbBook, final String chapterNo,
			final String chapterName, final Integer startPage,
			final Integer endPage, final String book,
			final Set<IwbLesson> iwbLessons) {
		// Leaves id null; the database identity column assigns it on insert.
		this.iwbBook = iwbBook;
		this.chapterNo = chapterNo;
		this.chapterName = chapterName;
		this.startPage = startPage;
		this.endPage = endPage;
		this.book = book;
		this.iwbLessons = iwbLessons;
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
	 * Jackson skips this property when writing a chapter; the name pairs it with a managed
	 * reference of the same name on the book side.
	 */
	@JsonBackReference("Book-Chapters")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "BOOK_ID")
	public IwbBook getIwbBook() {
		return this.iwbBook;
	}

	public void setIwbBook(final IwbBook iwbBook) {
		this.iwbBook = iwbBook;
	}

	@Column(name = "CHAPTER_NO", length = 30)
	public String getChapterNo() {
		return this.chapterNo;
	}

	public void setChapterNo(final String chapterNo) {
		this.chapterNo = chapterNo;
	}

	@Column(name = "CHAPTER_NAME", length = 100)
	public String getChapterName() {
		return this.chapterName;
	}

	public void setChapterName(final String chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * Hidden from JSON only; the value still maps to START_PAGE, and END_PAGE below is handled the
	 * same way.
	 */
	@JsonIgnore
	@Column(name = "START_PAGE")
	public Integer getStartPage() {
		return this.startPage;
	}

	public void setStartPage(final Integer startPage) {
		this.startPage = startPage;
	}

	@JsonIgnore
	@Column(name = "END_PAGE")
	public Integer getEndPage() {
		return this.endPage;
	}

	public void setEndPage(final Integer endPage) {
		this.endPage = endPage;
	}

	/**
	 * A plain string column kept beside the BOOK_ID link; nothing in this class keeps the two in
	 * step.
	 */
	@Column(name = "BOOK", length = 20)
	public String getBook() {
		return this.book;
	}

	public void setBook(final String book) {
		this.book = book;
	}

	/**
	 * Loading a chapter always loads its lessons. IwbLesson.iwbChapter (CHAPTER_ID) owns the link,
	 * so adding a lesson to this set alone stores nothing. Saving or removing a chapter cascades to
	 * its lessons.
	 */
	@JsonManagedReference("Chapter-Lessons")
	@OneToMany(fetch = FetchType.EAGER, mappedBy = "iwbChapter", cascade = CascadeType.ALL)
	public Set<IwbLesson> getIwbLessons() {
		return this.iwbLessons;
	}

	public void setIwbLessons(final Set<IwbLesson> iwbLessons) {
		this.iwbLessons = iwbLessons;
	}

}
