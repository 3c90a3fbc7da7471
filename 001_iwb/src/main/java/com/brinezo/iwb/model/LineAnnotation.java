/*
 * Request body of a line post: Jackson maps the keys book_id, page_id and lines onto these
 * snake_case properties, so renaming the accessors changes the JSON it expects.
 */
package com.brinezo.iwb.model;

import java.util.List;

/**
 * The lines drawn on one page of a book.
 */
public class LineAnnotation {

	private Integer book_id;

	private String page_id;

	private List<Line> lines;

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

	public List<Line> getLines() {
		return lines;
	}

	public void setLines(List<Line> lines) {
		this.lines = lines;
	}
}
