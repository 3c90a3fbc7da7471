package com.brinezo.iwb.model;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * One highlighted span of a page.
 */
public class Highlighter {

	private String spanId;

	public String getSpanId() {
		return spanId;
	}

	public void setSpanId(String spanId) {
		this.spanId = spanId;
	}

	/**
	 * Exactly the JSON Jackson writes for this highlighter, so it can be found inside the stored
	 * span list.
	 */
	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
