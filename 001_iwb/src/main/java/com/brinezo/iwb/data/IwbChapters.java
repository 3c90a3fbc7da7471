/*
 * Maps one chapter of a book to the iwb_chapters table, linked upward to its IwbBook and downward
 * to its IwbLessons. The mapping annotations sit on the getters, so the JPA provider reads and
 * writes state through the getter and setter pairs rather than the fields. Chapters order by start
 * page through compareTo, while equals and hashCode use chapter name, chapter number and id.
 */
package com.brinezo.iwb.data;

import com.brinezo.iwb.entities.IwbBook;

import java.io.Serializable;
import java.util.Set;
import java.util.SortedSet;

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

@Entity
@Table(name = "iwb_chapters")
public class IwbChapters implements Serializable, Comparable<IwbChapters>
{

private static final long serialVersionUID = 1L;
private Integer id;
private IwbBook iwbBook;
private String chapterNo;
private String chapterName;
private Integer startPage;
private Integer endPage;
private String book;
private Set<IwbLessons> iwbLessons;

/**
 * The lessons passed in are stored as given. For the relation to be saved, each lesson's own
 * iwbChapter must point back at this chapter, because the lesson side owns the join column.
 */
public IwbChapters(IwbBook iwbBook, String chapterNo, String chapterName, Integer startPage,
		Integer endPage, String book, SortedSet<IwbLessons> iwbLessons)
{
	this.iwbBook = iwbBook;
	this.chapterNo = chapterNo;
	this.chapterName = chapterName;
	this.startPage = startPage;
	this.endPage = endPage;
	this.book = book;
	this.iwbLessons = iwbLessons;
}

public IwbChapters()
{
}

/**
 * The id stays null until the provider assigns it on persist, and that assignment changes this
 * instance's hashCode and equals.
 */
@Id
@GeneratedValue(strategy = GenerationType.AUTO)
@Column(name = "ID", unique = true, insertable = true, updatable = true, nullable = false)
public Integer getId()
{
	return id;
}

public void setId(Integer id)
{
	this.id = id;
}

@ManyToOne(fetch = FetchType.LAZY)
@JoinColumn(name = "BOOK_ID", nullable = false)
public IwbBook getIwbBook()
{
	return iwbBook;
}

public void setIwbBook(IwbBook iwbBook)
{
	this.iwbBook = iwbBook;
}

@Column(name = "CHAPTER_NO", length = 30)
public String getChapterNo()
{
	return chapterNo;
}

public void setChapterNo(String chapterNo)
{
	this.chapterNo = chapterNo;
}

@Column(name = "CHAPTER_NAME", length = 100)
public String getChapterName()
{
	return chapterName;
}

public void setChapterName(String chapterName)
{
	this.chapterName = chapterName;
}

@Column(name = "START_PAGE")
public Integer getStartPage()
{
	return startPage;
}

public void setStartPage(Integer startPage)
{
	this.startPage = startPage;
}

@Column(name = "END_PAGE")
public Integer getEndPage()
{
	return endPage;
}

public void setEndPage(Integer endPage)
{
	this.endPage = endPage;
}

@Column(name = "BOOK")
public String getBook()
{
	return book;
}

public void setBook(String book)
{
	this.book = book;
}

/**
 * mappedBy makes IwbLessons.iwbChapter the owning side, so CHAPTER_ID is written from the lesson.
 * CascadeType.ALL carries persist, merge, remove and refresh from the chapter to its lessons, and
 * the set loads only when first accessed.
 */
@OneToMany(fetch = FetchType.LAZY, mappedBy = "iwbChapter", cascade = CascadeType.ALL)
public Set<IwbLessons> getIwbLessons()
{
	return this.iwbLessons;
}

public void setIwbLessons(Set<IwbLessons> iwbLessons)
{
	this.iwbLessons = iwbLessons;
}

/**
 * Orders by startPage alone, which the SortedSet constructor parameter relies on. A null startPage
 * on either side throws NullPointerException, and two chapters starting on the same page compare
 * as equal, so a sorted set keeps only one of them.
 */
@Override
public int compareTo(IwbChapters o)
{
	return this.startPage.compareTo(o.getStartPage());
}

@Override
public int hashCode()
{
	final int prime = 31;
	int result = 1;
	result = prime * result + ((chapterName == null) ? 0 : chapterName.hashCode());
	result = prime * result + ((chapterNo == null) ? 0 : chapterNo.hashCode());
	result = prime * result + ((id == null) ? 0 : id.hashCode());
	return result;
}

@Override
public boolean equals(Object obj)
{
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	if (getClass() != obj.getClass())
		return false;
	IwbChapters other = (IwbChapters) obj;
	if (chapterName == null)
	{
		if (other.chapterName != null)
			return false;
	}
	else if (!chapterName.equals(other.chapterName))
		return false;
	if (chapterNo == null)
	{
		if (other.chapterNo != null)
			return false;
	}
	else if (!chapterNo.equals(other.chapterNo))
		return false;
	if (id == null)
	{
		if (other.id != null)
			return false;
	}
	else if (!id.equals(other.id))
		return false;
	return true;
}

}
