/*
 * JPA entity for one row of iwb_books: descriptive columns for a book, plus its chapters, its
 * annotations and its recently-opened record. The mapping annotations are on the getters, so the
 * provider reaches each property through its getter and setter pair. Chapters and annotations load
 * together with the book. Every operation cascades to all three relations, and from each
 * annotation on to its own children. equals and hashCode are built from all nineteen column
 * values, id included, and from none of the relations.
 */
package com.brinezo.iwb.entities;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonManagedReference;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(name = "iwb_books")
public class IwbBook implements Serializable
{

    private static final long serialVersionUID = -510434116679073387L;
    /**
     * Primitive, while getId and setId use Integer: a new book reports 0, and setId(null) throws
     * NullPointerException when the value is unboxed.
     */
    private int              id;
    private String            bookAgeLevel;
    private String            bookAuthor1;
    private String            bookIllustrator;
    private String            bookDesc;
    private String            bookIsbn;
    private String            bookLanguage;
    private String            bookLocation;
    private String            bookName;
    private Integer           bookPageCount;
    private String            imagePath;
    private String            imageLinkPath;
    private String            booktype;
    private Integer           bookmarkPage;
    private String            bookSubject;
    private String            bookPageStatistics;
    private String            bookSource;
    private String            bookDeimension;
    private String            productCode;
    private Set<IwbAnnotation>  iwbannotation;
    private Set<IwbChapter>     iwbChapters;
    private IwbRecentlyOpened iwbRecentlyOpened;
  
    
    /**
	 * @return the iwbChapters
	 */
    @LazyCollection(LazyCollectionOption.FALSE)
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "iwbBook")
	public Set<IwbChapter> getIwbChapters() {
		// LazyCollectionOption.FALSE makes Hibernate load the chapters with the book. Each
		// chapter's iwbBook property owns the link, so a chapter added here must also point back
		// to this book.
		return iwbChapters;
	}
	/**
	 * @param iwbChapters the iwbChapters to set
	 */
	public void setIwbChapters(Set<IwbChapter> iwbChapters) {
		this.iwbChapters = iwbChapters;
	}
	
	 /**
     * Gets the iwbRecentlyOpened.
     * 
     * @return the iwbRecentlyOpened
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "iwbBook")
	public IwbRecentlyOpened getIwbRecentlyOpened() {
		// Fetched lazily and owned by the other side's iwbBook property; with cascade ALL,
		// removing the book also removes this record.
		return iwbRecentlyOpened;
	}
    public void setIwbRecentlyOpened(IwbRecentlyOpened iwbRecentlyOpened) {
		this.iwbRecentlyOpened = iwbRecentlyOpened;
	}
    /**
     * The managed reference named Book-Annotations pairs with the back reference on
     * IwbAnnotation.getIwbBook, so JSON for a book lists its annotations while each annotation
     * omits the book. LazyCollectionOption.FALSE overrides the LAZY fetch type. The annotations
     * therefore load with the book, and through their own eager mappings so do their lines,
     * highlighter, attachments and notes.
     */
    @JsonManagedReference(value ="Book-Annotations")
	 @LazyCollection(LazyCollectionOption.FALSE)
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "iwbBook")
    public Set<IwbAnnotation> getIwbannotation()
    {
        return this.iwbannotation;
    }
    public void setIwbannotation( final Set<IwbAnnotation> iwbannotation)
    {
        this.iwbannotation = iwbannotation;
    }
    /**
     * The value is not generated, so the id must be set before the book is persisted. JPA reads it
     * through this Integer getter even though the field is an int.
     */
    @Id
    @Column(name = "ID", unique = true, nullable = false)
    public Integer getId()
    {
        return this.id;
    }
    public void setId( final Integer id)
    {
        this.id = id;
    }
    /**
     * The length sizes the column only when the schema is generated; the setter does not check it,
     * so longer text can be rejected only by the database.
     */
    @Column(name = "BOOK_AGE_LEVEL", length = 10)
    public String getBookAgeLevel()
    {
        return this.bookAgeLevel;
    }
    public void setBookAgeLevel( final String bookAgeLevel)
    {
        this.bookAgeLevel = bookAgeLevel;
    }
    @Column(name = "BOOK_AUTHOR", length = 50)
    public String getBookAuthor1()
    {
        return this.bookAuthor1;
    }
    public void setBookAuthor1( final String bookAuthor1)
    {
        this.bookAuthor1 = bookAuthor1;
    }
    @Column(name = "BOOK_ILLUSTRATOR", length = 75)
    public String getBookIllustrator()
    {
        return this.bookIllustrator;
    }
    public void setBookIllustrator( final String bookIllustrator)
    {
        this.bookIllustrator = bookIllustrator;
    }
    @Column(name = "BOOK_ISBN", length = 20)
    public String getBookIsbn()
    {
        return this.bookIsbn;
    }
    public void setBookIsbn( final String bookIsbn)
    {
        this.bookIsbn = bookIsbn;
    }
    @Column(name = "BOOK_LANGUAGE", length = 20)
    public String getBookLanguage()
    {
        return this.bookLanguage;
    }
    public void setBookLanguage( final String bookLanguage)
    {
        this.bookLanguage = bookLanguage;
    }
    /**
     * Paired with getBookLocation further down; property access matches getter and setter by name,
     * not by their position in the class.
     */
    public void setBookLocation( final String bookLocation)
    {
        this.bookLocation = bookLocation;
    }
    @Column(name = "BOOK_NAME", length = 100)
    public String getBookName()
    {
        return this.bookName;
    }
    public void setBookName( final String bookName)
    {
        this.bookName = bookName;
    }
    @Column(name = "BOOK_PAGE_COUNT")
    public Integer getBookPageCount()
    {
        return this.bookPageCount;
    }
    public void setBookPageCount( final Integer bookPageCount)
    {
        this.bookPageCount = bookPageCount;
    }
    @Column(name = "IMAGE_PATH", length = 100)
    public String getImagePath()
    {
        return this.imagePath;
    }
    public void setImagePath( final String imagePath)
    {
        this.imagePath = imagePath;
    }
    /**
     * The imageLinkPath property is stored in the IMAGE_LINK_PAGE column; entity queries use the
     * property name, while native SQL uses the column name.
     */
    @Column(name = "IMAGE_LINK_PAGE")
    public String getImageLinkPath()
    {
        return this.imageLinkPath;
    }
    public void setImageLinkPath( final String imageLinkPath)
    {
        this.imageLinkPath = imageLinkPath;
    }
    @Column(name = "BOOK_TYPE")
    public String getBooktype()
    {
        return this.booktype;
    }
    public void setBooktype( final String booktype)
    {
        this.booktype = booktype;
    }
    /**
     * Boxed, so an unset bookmark page is null rather than 0.
     */
    @Column(name = "BOOK_MARK_PAGE")
    public Integer getBookmarkPage()
    {
        return this.bookmarkPage;
    }
    public void setBookmarkPage( final Integer bookmarkPage)
    {
        this.bookmarkPage = bookmarkPage;
    }
    @Column(name = "PRODUCT_CODE")
    public String getProductCode()
    {
        return this.productCode;
    }
    public void setProductCode( final String productCode)
    {
        this.productCode = productCode;
    }
	/**
	 * @return the bookDesc
	 */
	@Column(name="BOOK_DESC")
	public String getBookDesc() {
		return bookDesc;
	}
	/**
	 * @return the bookLocation
	 */
	@Column(name="BOOK_LOCATION")
	public String getBookLocation() {
		return bookLocation;
	}
	/**
	 * @return the bookSubject
	 */
	@Column(name="BOOK_SUBJECT")
	public String getBookSubject() {
		return bookSubject;
	}
	/**
	 * @return the bookPageStatistics
	 */
	@Column(name="BOOK_PAGE_STATISTICS")
	public String getBookPageStatistics() {
		return bookPageStatistics;
	}
	/**
	 * @return the bookSource
	 */
	@Column(name="BOOK_SOURCE")
	public String getBookSource() {
		return bookSource;
	}
	/**
	 * @return the bookDeimension
	 */
	@Column(name="BOOK_DIMENSION")
	public String getBookDeimension() {
		// The property keeps the spelling bookDeimension while its column is BOOK_DIMENSION, so
		// entity queries must use the property name exactly as spelled here.
		return bookDeimension;
	}
	/**
	 * @param bookDesc the bookDesc to set
	 */
	public void setBookDesc(String bookDesc) {
		this.bookDesc = bookDesc;
	}
	/**
	 * @param bookSubject the bookSubject to set
	 */
	public void setBookSubject(String bookSubject) {
		this.bookSubject = bookSubject;
	}
	/**
	 * @param bookPageStatistics the bookPageStatistics to set
	 */
	public void setBookPageStatistics(String bookPageStatistics) {
		this.bookPageStatistics = bookPageStatistics;
	}
	/**
	 * @param bookSource the bookSource to set
	 */
	public void setBookSource(String bookSource) {
		this.bookSource = bookSource;
	}
	/**
	 * @param bookDeimension the bookDeimension to set
	 */
	public void setBookDeimension(String bookDeimension) {
		this.bookDeimension = bookDeimension;
	}
	/**
	 * Combines the values in a fixed order, multiplying by 31 before each add and counting null
	 * columns as 0. Every field is mutable, so changing one while the book sits in a hash-based
	 * collection such as a HashSet leaves it filed under its old hash. Lookups and removals for
	 * that book then miss it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((bookAgeLevel == null) ? 0 : bookAgeLevel.hashCode());
		result = prime * result
				+ ((bookAuthor1 == null) ? 0 : bookAuthor1.hashCode());
		result = prime * result
				+ ((bookDeimension == null) ? 0 : bookDeimension.hashCode());
		result = prime * result
				+ ((bookDesc == null) ? 0 : bookDesc.hashCode());
		result = prime * result
				+ ((bookIllustrator == null) ? 0 : bookIllustrator.hashCode());
		result = prime * result + ((bookIsbn == null) ? 0 : bookIsbn.hashCode());
		result = prime * result
				+ ((bookLanguage == null) ? 0 : bookLanguage.hashCode());
		result = prime * result
				+ ((bookLocation == null) ? 0 : bookLocation.hashCode());
		result = prime * result + ((bookName == null) ? 0 : bookName.hashCode());
		result = prime * result
				+ ((bookPageCount == null) ? 0 : bookPageCount.hashCode());
		result = prime * result
				+ ((bookPageStatistics == null) ? 0 : bookPageStatistics.hashCode());
		result = prime * result
				+ ((bookSource == null) ? 0 : bookSource.hashCode());
		result = prime * result
				+ ((bookSubject == null) ? 0 : bookSubject.hashCode());
		result = prime * result
				+ ((bookmarkPage == null) ? 0 : bookmarkPage.hashCode());
		result = prime * result + ((booktype == null) ? 0 : booktype.hashCode());
		// The int id is added as it is. Three more fields follow, each multiplying by 31, so two
		// books that differ only by id 7 versus 8 get hashes that differ by 31 cubed, which is
		// 29791.
		result = prime * result + id;
		result = prime * result
				+ ((imageLinkPath == null) ? 0 : imageLinkPath.hashCode());
		result = prime * result
				+ ((imagePath == null) ? 0 : imagePath.hashCode());
		result = prime * result
				+ ((productCode == null) ? 0 : productCode.hashCode());
		return result;
	}
	/**
	 * Needs the exact same runtime class, then compares the same nineteen values: each object
	 * field null-safely and the id with !=. Relations are ignored, so two books with identical
	 * columns are equal even when their annotation or chapter sets differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IwbBook other = (IwbBook) obj;
		if (bookAgeLevel == null) {
			if (other.bookAgeLevel != null)
				return false;
		} else if (!bookAgeLevel.equals(other.bookAgeLevel))
			return false;
		if (bookAuthor1 == null) {
			if (other.bookAuthor1 != null)
				return false;
		} else if (!bookAuthor1.equals(other.bookAuthor1))
			return false;
		if (bookDeimension == null) {
			if (other.bookDeimension != null)
				return false;
		} else if (!bookDeimension.equals(other.bookDeimension))
			return false;
		if (bookDesc == null) {
			if (other.bookDesc != null)
				return false;
		} else if (!bookDesc.equals(other.bookDesc))
			return false;
		if (bookIllustrator == null) {
			if (other.bookIllustrator != null)
				return false;
		} else if (!bookIllustrator.equals(other.bookIllustrator))
			return false;
		if (bookIsbn == null) {
			if (other.bookIsbn != null)
				return false;
		} else if (!bookIsbn.equals(other.bookIsbn))
			return false;
		if (bookLanguage == null) {
			if (other.bookLanguage != null)
				return false;
		} else if (!bookLanguage.equals(other.bookLanguage))
			return false;
		if (bookLocation == null) {
			if (other.bookLocation != null)
				return false;
		} else if (!bookLocation.equals(other.bookLocation))
			return false;
		if (bookName == null) {
			if (other.bookName != null)
				return false;
		} else if (!bookName.equals(other.bookName))
			return false;
		if (bookPageCount == null) {
			if (other.bookPageCount != null)
				return false;
		} else if (!bookPageCount.equals(other.bookPageCount))
			return false;
		if (bookPageStatistics == null) {
			if (other.bookPageStatistics != null)
				return false;
		} else if (!bookPageStatistics.equals(other.bookPageStatistics))
			return false;
		if (bookSource == null) {
			if (other.bookSource != null)
				return false;
		} else if (!bookSource.equals(other.bookSource))
			return false;
		if (bookSubject == null) {
			if (other.bookSubject != null)
				return false;
		} else if (!bookSubject.equals(other.bookSubject))
			return false;
		if (bookmarkPage == null) {
			if (other.bookmarkPage != null)
				return false;
		} else if (!bookmarkPage.equals(other.bookmarkPage))
			return false;
		if (booktype == null) {
			if (other.booktype != null)
				return false;
		} else if (!booktype.equals(other.booktype))
			return false;
		if (id != other.id)
			return false;
		if (imageLinkPath == null) {
			if (other.imageLinkPath != null)
				return false;
		} else if (!imageLinkPath.equals(other.imageLinkPath))
			return false;
		if (imagePath == null) {
			if (other.imagePath != null)
				return false;
		} else if (!imagePath.equals(other.imagePath))
			return false;
		if (productCode == null) {
			if (other.productCode != null)
				return false;
		} else if (!productCode.equals(other.productCode))
			return false;
		return true;
	}
	
}
