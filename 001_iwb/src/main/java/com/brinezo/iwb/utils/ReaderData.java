/*
 * Plain carrier of one book's reader state, filled and serialized by Reader.getReaderJSON. Gson
 * writes the fields by name, so renaming a field changes its JSON key.
 */
package com.brinezo.iwb.utils;

import java.util.Set;

public class ReaderData {
	
	private String epubLocation;
	private int bookId;
	private int totalPages;
	private int bookmark;
	/**
	 * Distinct page numbers, as strings, of the book's annotations. It stays null until it is set.
	 */
	private Set<String> bookmarkSet;
	private String isbn;
	private String productCode;
	private String bookType;
	
	
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}	
	public String getBookType() {
		return bookType;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public Set<String> getBookmarkSet() {
		return bookmarkSet;
	}
	public void setBookmarkSet(Set<String> bookmarkSet) {
		this.bookmarkSet = bookmarkSet;
	}
	public String getEpubLocation() {
		return epubLocation;
	}
	public void setEpubLocation(String epubLocation) {
		this.epubLocation = epubLocation;
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public int getTotalPages() {
		return totalPages;
	}
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	public int getBookmark() {
		return bookmark;
	}
	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
	
	

}
