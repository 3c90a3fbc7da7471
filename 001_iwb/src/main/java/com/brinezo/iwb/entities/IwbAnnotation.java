/*
 * JPA entity for one row of IWB_ANNOTATIONS, tying a page of an IwbBook to the lines, highlighter,
 * attachments and notes drawn on it. The mapping annotations sit on the getters, so the
 * persistence provider reads and writes state through these getters and setters rather than
 * through the fields. All four child relations cascade every operation and load eagerly, and each
 * is owned by the child's iwbAnnotation property. Jackson managed and back references keep JSON
 * output from looping between book, annotation and children.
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
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonManagedReference;

/**
 * 
 * The Class IwbAnnotation.
 */
@Entity
@Table(name = "IWB_ANNOTATIONS")
public class IwbAnnotation implements Serializable
{
    private static final long serialVersionUID = 4151930450428986265L;
    private Integer id;
    private String  pageNo;
    private String pageNumber;
    private String lessonNo;
    private String chapterNo;
    private IwbBook iwbBook;
    
    private Set<IwbLine>        iwbLines;
    private IwbHighlighter      iwbHighlighter;
    private Set<IwbAttachment>  iwbAttachments;
    private Set<IwbNote>        iwbNotes;

    private Boolean bookmarked;

    /**
     * Starts with three empty sets so that children can be added at once; iwbHighlighter and
     * bookmarked stay null.
     */
    public IwbAnnotation()
    {
        iwbLines = new HashSet<IwbLine>();
        iwbAttachments = new HashSet<IwbAttachment>();
        iwbNotes = new HashSet<IwbNote>();

    }

    /**
     * 
     * constructor with id field.
     * 
     * @param id  id
     */
    public IwbAnnotation( final int id)
    {
       // Only the id is set here, so the three sets stay null, unlike in the no-argument
       // constructor; callers must assign them before adding children.
       this.id = id;
    }

    /**
     * 
     * constructor with the book, page and annotation contents.
     * @param iwbBook iwbBook
     * @param pageNo   pageNo
     * @param bookmarked bookmarked
     * @param iwbLines iwbLines
     * @param iwbHighlighter iwbHighlighter
     * @param iwbAttachments iwbAttachments
     * @param iwbNotes iwbNotes
     */
    public IwbAnnotation( final IwbBook iwbBook, final String pageNo,
            final Boolean bookmarked, final Set<IwbLine> iwbLines,
            final IwbHighlighter iwbHighlighter,
            final Set<IwbAttachment> iwbAttachments, final Set<IwbNote> iwbNotes)
    {
        // The given sets are stored as they are, not copied, so later changes the caller makes
        // through those references show up here; pageNumber, lessonNo and chapterNo stay null.
        this.iwbBook = iwbBook;
        this.pageNo = pageNo;
        this.bookmarked = bookmarked;
        this.iwbLines = iwbLines;
        this.iwbHighlighter = iwbHighlighter;
        this.iwbAttachments = iwbAttachments;
        this.iwbNotes = iwbNotes;

    }

    /**
     * 
     * @return iwbBook  iwbBook object.
     */
    @JsonBackReference(value="Book-Annotations")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "BOOK_ID")
    public IwbBook getIwbBook()
    {
        // The BOOK_ID column in this table holds the link, so this side owns it, and the lazy
        // fetch loads the book only when it is first used. The back reference named
        // Book-Annotations pairs with the managed reference on IwbBook, so JSON for an annotation
        // leaves the book out.
        return this.iwbBook;
    }

    /**
     * @param iwbBook
     *            the iwbBook to set
     */
    public void setIwbBook( final IwbBook iwbBook)
    {
        this.iwbBook = iwbBook;
    }

    /**
     * @return the id
     */
    @Id
    @GeneratedValue
    @Column(name = "ID", unique = true, nullable = false)
    public Integer getId()
    {
        // Filled by the provider's default generation strategy, so it stays null on a new instance
        // until the provider assigns it, unless it was set through the int constructor.
        return this.id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId( final Integer id)
    {
        this.id = id;
    }

    /**
     * @return the pageNo
     */
    @Column(name = "page_No")
    public String getPageNo()
    {
        return this.pageNo;
    }

    /**
     * @param pageNo
     *            the pageNo to set
     */
    public void setPageNo( final String pageNo)
    {
        this.pageNo = pageNo;
    }

    /**
     * @return the iwbLines
     */
    @JsonManagedReference(value ="Annotation-Lines")
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "iwbAnnotation")
    public Set<IwbLine> getIwbLines()
    {
        // Because mappedBy points at the child's iwbAnnotation property, adding a line to this set
        // alone does not store the link; the line must also refer back to this annotation.
        // Removing the annotation removes its lines through the cascade.
        return this.iwbLines;
    }

    /**
     * @param iwbLines
     *            the iwbLines to set
     */
    public void setIwbLines( final Set<IwbLine> iwbLines)
    {
        this.iwbLines = iwbLines;
    }

    /**
     * @return the iwbHighlighter
     */
    @JsonManagedReference(value ="Annotation-Highlighter")
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "iwbAnnotation")
    public IwbHighlighter getIwbHighlighter()
    {
        // Owned by the highlighter side, so the link is stored only when the highlighter
        // references this annotation.
        return this.iwbHighlighter;
    }

    /**
     * @param iwbHighlighter
     *            the iwbHighlighter to set
     */
    public void setIwbHighlighter( final IwbHighlighter iwbHighlighter)
    {
        this.iwbHighlighter = iwbHighlighter;
    }

    /**
     * @return the iwbAttachments
     */
    @JsonManagedReference(value ="Annotation-Attachments")
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "iwbAnnotation")
    public Set<IwbAttachment> getIwbAttachments()
    {
        // The same ownership rule as for lines applies: each attachment must point back through
        // its own iwbAnnotation.
        return this.iwbAttachments;
    }

    /**
     * @param iwbAttachments
     *            the iwbAttachments to set
     */
    public void setIwbAttachments( final Set<IwbAttachment> iwbAttachments)
    {
        this.iwbAttachments = iwbAttachments;
    }

    /**
     * @return the iwbNotes
     */
    @JsonManagedReference(value ="Annotation-Notes")
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "iwbAnnotation")
    public Set<IwbNote> getIwbNotes()
    {
        return this.iwbNotes;
    }

    /**
     * @param iwbNotes
     *            the iwbNotes to set
     */
    public void setIwbNotes( final Set<IwbNote> iwbNotes)
    {
        this.iwbNotes = iwbNotes;
    }

    /**
     * BookMarked.
     * 
     * @return the bookmarked
     */
    @Column(name = "BOOKMARKED")
    public Boolean getBookmarked()
    {
        // Boxed, so it can be null as well as true or false; code that unboxes it must handle
        // null.
        return this.bookmarked;
    }

    /**
     * BookMarked.
     * 
     * @param bookmarked
     *            the bookmarked to set
     */
    public void setBookmarked( final Boolean bookmarked)
    {
        this.bookmarked = bookmarked;
    }
    
    @JsonIgnore
    @Column(name = "PAGE_NUM")
	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}
    /**
     * Like pageNumber, this is left out of JSON but still persisted.
     */
    @JsonIgnore
	@Column(name="LESSON_NO")
	public String getLessonNo() {
		return lessonNo;
	}

	public void setLessonNo(String lessonNo) {
		this.lessonNo = lessonNo;
	}
    @JsonIgnore
	@Column(name="CHAPTER_NO")
	public String getChapterNo() {
		return chapterNo;
	}

	public void setChapterNo(String chapterNo) {
		this.chapterNo = chapterNo;
	}
    
    

}
