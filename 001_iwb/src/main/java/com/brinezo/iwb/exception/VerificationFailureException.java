/*
 * Checked exception for a failed verification, built with or without a message.
 */
package com.brinezo.iwb.exception;

public class VerificationFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	public VerificationFailureException() {
		super();
	}

	public VerificationFailureException(final String message) {
		super(message);
	}
}
