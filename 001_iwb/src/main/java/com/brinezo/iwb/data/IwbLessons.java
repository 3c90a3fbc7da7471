/*
 * Maps one lesson to the iwb_lessons table as a child of IwbChapters, using property access
 * through the annotated getters. Lessons sort by start page through compareTo. Equality and
 * hashing use id, the parent chapter and lesson name, with the chapter compared through
 * IwbChapters' own equals and hashCode.
 */
package com.brinezo.iwb.data;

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

@Entity
@Table(name = "iwb_lessons")
public class IwbLessons implements Serializable, Comparable<IwbLessons>
{

private static final long serialVersionUID = -3097571052055804128L;
private Integer id;
private IwbChapters iwbChapter;
private String lessonNo;
private String lessonName;
private Character lessonType;
private Integer startPage;
private Integer endPage;
/**
 * Stored as its own CHAPTER_NO column next to the chapter link; nothing here keeps it in step with
 * the linked chapter's chapterNo.
 */
private String chapterNo;

public IwbLessons()
{
}

public IwbLessons(IwbChapters iwbChapter, String lessonNo, String lessonName,
		Character lessonType, Integer startPage, Integer endPage, String chapterNo)
{
	this.iwbChapter = iwbChapter;
	this.lessonNo = lessonNo;
	this.lessonName = lessonName;
	this.lessonType = lessonType;
	this.startPage = startPage;
	this.endPage = endPage;
	this.chapterNo = chapterNo;
}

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

/**
 * This side owns the relation: CHAPTER_ID is written from this property and may not be null, so a
 * lesson needs its chapter set before it is persisted. The chapter itself is fetched only when
 * first accessed.
 */
@ManyToOne(fetch = FetchType.LAZY)
@JoinColumn(name = "CHAPTER_ID", nullable = false)
public IwbChapters getIwbChapter()
{
	return iwbChapter;
}

public void setIwbChapter(IwbChapters iwbChapter)
{
	this.iwbChapter = iwbChapter;
}

@Column(name = "LESSON_NO", length = 40)
public String getLessonNo()
{
	return lessonNo;
}

public void setLessonNo(String lessonNo)
{
	this.lessonNo = lessonNo;
}

@Column(name = "LESSON_DESC", length = 100)
public String getLessonName()
{
	return lessonName;
}

public void setLessonName(String lessonName)
{
	this.lessonName = lessonName;
}

@Column(name = "LESSON_TYPE", length = 1)
public Character getLessonType()
{
	return lessonType;
}

public void setLessonType(Character lessonType)
{
	this.lessonType = lessonType;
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

@Column(name = "CHAPTER_NO")
public String getChapterNo()
{
	return chapterNo;
}

public void setChapterNo(String chapterNo)
{
	this.chapterNo = chapterNo;
}

/**
 * Follows the same rule as IwbChapters.compareTo: it compares startPage only, a null value throws
 * NullPointerException, and equal start pages count as one element in a sorted set.
 */
@Override
public int compareTo(IwbLessons o)
{
	return this.startPage.compareTo(o.getStartPage());
}

/**
 * Including iwbChapter calls the chapter's hashCode, which covers only its name, number and id and
 * not its lessons, so hashing a lesson does not loop back through the lesson set.
 */
@Override
public int hashCode()
{
	final int prime = 31;
	int result = 1;
	result = prime * result + ((id == null) ? 0 : id.hashCode());
	result = prime * result + ((iwbChapter == null) ? 0 : iwbChapter.hashCode());
	result = prime * result + ((lessonName == null) ? 0 : lessonName.hashCode());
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
	IwbLessons other = (IwbLessons) obj;
	if (id == null)
	{
		if (other.id != null)
			return false;
	}
	else if (!id.equals(other.id))
		return false;
	if (iwbChapter == null)
	{
		if (other.iwbChapter != null)
			return false;
	}
	else if (!iwbChapter.equals(other.iwbChapter))
		return false;
	if (lessonName == null)
	{
		if (other.lessonName != null)
			return false;
	}
	else if (!lessonName.equals(other.lessonName))
		return false;
	return true;
}

}
