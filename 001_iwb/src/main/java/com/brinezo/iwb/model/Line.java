package com.brinezo.iwb.model;

/**
 * One line drawn on a page: its id and its coordinates, kept as the JSON they came in.
 */
public class Line {

	private String id;

	private Object coords;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getCoords() {
		return coords;
	}

	public void setCoords(Object coords) {
		this.coords = coords;
	}
}
