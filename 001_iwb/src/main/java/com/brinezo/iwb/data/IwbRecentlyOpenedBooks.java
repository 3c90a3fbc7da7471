package com.brinezo.iwb.data;

import com.brinezo.iwb.entities.IwbBook;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Entity Class for the IwbRecentlyOpenedBooks table
 */
@Entity
@Table(name = "iwb_recently_opened")
public class IwbRecentlyOpenedBooks implements Serializable {

    /**
     * serial id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the persistence provider with the AUTO strategy when the entity is persisted, so
     * it stays null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(unique = true, nullable = false)
    private Integer id;

    /**
     * Integer rather than int, so a missing value maps to SQL NULL instead of 0.
     */
    @Column(name = "LAST_PAGE_VIEWED")
    private Integer lastPageViewed;

    @Column(name = "OPEN_SEQ")
    private Integer openSeq;

    /**
     * This side owns the link: the BOOK_ID foreign key sits in iwb_recently_opened, and a null
     * book writes NULL there.
     */
    @OneToOne
    @JoinColumn(name = "BOOK_ID")
    private IwbBook iwbBook;

    /**
     * Method to handle getId.
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Method to handle setId.
     * @param id
     *            Integer
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    /**
     * Method to handle getLastPageViewed.
     * @return lastPageViewed
     */
    public Integer getLastPageViewed() {
        return lastPageViewed;
    }

    /**
     * Method to handle setLastPageViewed.
     * @param lastPageViewed
     *            Integer
     */
    public void setLastPageViewed(final Integer lastPageViewed) {
        this.lastPageViewed = lastPageViewed;
    }

    /**
     * Method to handle getOpenSeq.
     * @return openSeq
     */
    public Integer getOpenSeq() {
        return openSeq;
    }

    /**
     * Method to handle setOpenSeq.
     * @param openSeq
     *            Integer
     */
    public void setOpenSeq(final Integer openSeq) {
        this.openSeq = openSeq;
    }

    /**
     * Method to handle getIwbBook.
     * @return iwbBook
     */
    public IwbBook getIwbBook() {
        return iwbBook;
    }

    /**
     * Method to handle setIwbBook.
     * @param iwbBook
     *            IwbBook
     */
    public void setIwbBook(final IwbBook iwbBook) {
        this.iwbBook = iwbBook;
    }

}
