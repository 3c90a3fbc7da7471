/*
 * Models one page's highlighter marks for a book: a book id, a page id and a set of Highlighter
 * entries. The annotation endpoints take it as the request body when saving or erasing highlights.
 */
package com.brinezo.iwb.model;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * HighlighterAnnotation POJO
 */
public class HighlighterAnnotation {

	/*
	 * *************************************** 
	 * 				CLASS VARIABLES
	 * ***************************************
	 */
	private Integer book_id;
	
	private String page_id;
	
	/**
	 * Starts as an empty HashSet, so getHighlighters is non-null unless a setter passes null. The
	 * endpoints remove entries from this same set in place.
	 */
	private Set<Highlighter> highlighters = new HashSet<Highlighter>();

	/*
	 * *************************************** 
	 * 				GETTERS & SETTERS
	 * ***************************************
	 */
	public Integer getBook_id() {
		return book_id;
	}

	public void setBook_id(Integer book_id) {
		this.book_id = book_id;
	}

	public String getPage_id() {
		return page_id;
	}

	public void setPage_id(String page_id) {
		this.page_id = page_id;
	}

	public Set<Highlighter> getHighlighters() {
		return highlighters;
	}

	public void setHighlighters(Set<Highlighter> highlighters) {
		this.highlighters = highlighters;
	}
	
	/*
	 * *************************************** 
	 * 				UTILITY METHODS
	 * ***************************************
	 */
	@Override
	public String toString(){
		// Renders JSON-like text with book_id and page_id always in quotes, so a null id prints as
		// "null". The highlighters use the Set's own toString with each element's toString.
		return "{\"book_id\":\""+book_id+"\",\"page_id\":\""+page_id+"\", \"highlighters\":"+highlighters+"}";
	}
}
