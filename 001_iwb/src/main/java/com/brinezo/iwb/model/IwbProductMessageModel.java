/*
 * Holds a product code with the outcome of validating it: a Boolean flag and a message.
 */
package com.brinezo.iwb.model;

public class IwbProductMessageModel {

	private String productCode;

	private Boolean isValidated;
	
	private String validationMessage;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	/**
	 * Returns the Boolean wrapper, so it is null until setValidated is called, and unboxing it
	 * then throws NullPointerException.
	 */
	public Boolean isValidated() {
		return isValidated;
	}

	public void setValidated(Boolean isValidated) {
		this.isValidated = isValidated;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	public void setValidationMessage(String validationMessage) {
		this.validationMessage = validationMessage;
	}

}
