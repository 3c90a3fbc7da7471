package com.brinezo.iwb.model;

/**
 * The status body the REST resources answer with.
 */
public class ResponseStatus {

	private int status;

	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
