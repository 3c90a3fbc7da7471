/*
 * Checked exception raised when product registration fails; callers must catch or declare it, and
 * the message is optional.
 */
package com.brinezo.iwb.exception;

/**
 * @description Indicates exception occurred while product registration.
 * */
public class ProductRegistrationFailureException extends Exception {

	private static final long serialVersionUID = -7631407261866112137L;

	public ProductRegistrationFailureException() {
		super();
	}

	public ProductRegistrationFailureException(final String message) {
		super(message);
	}
}
