/*
 * JPA entity for iwb_recently_opened that records, for one IwbBook, the last page viewed and an
 * opening sequence number. Unlike the other entities here it maps its fields directly, so the
 * getters and setters carry no mapping.
 */
package com.brinezo.iwb.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "iwb_recently_opened")
public class IwbRecentlyOpened implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(unique = true, nullable = false)
	private Integer id;

	@Column(name = "LAST_PAGE_VIEWED")
	private Integer lastPageViewed;

	@Column(name = "OPEN_SEQ")
	private Integer openSeq;

	/**
	 * A one-to-one link with no fetch setting, so JPA loads the book eagerly by default.
	 */
	@OneToOne
	@JoinColumn(name = "BOOK_ID")
	private IwbBook iwbBook;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getLastPageViewed() {
		return lastPageViewed;
	}

	public void setLastPageViewed(Integer lastPageViewed) {
		this.lastPageViewed = lastPageViewed;
	}

	public Integer getOpenSeq() {
		return openSeq;
	}

	public void setOpenSeq(Integer openSeq) {
		this.openSeq = openSeq;
	}

	public IwbBook getIwbBook() {
		return iwbBook;
	}

	public void setIwbBook(IwbBook iwbBook) {
		this.iwbBook = iwbBook;
	}
}
