/*
 * Serializable record of one platform user: the credentials, the display names and the outcome of
 * authorization, with the error message when it failed, all set through setters.
 */
package com.brinezo.iwb.data;

import java.io.Serializable;

/**
 * A user who signed in on the SLZ platform, kept inside InstallationInformation.
 */
public class SlzUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String password;
	private String firstName;
	private String lastName;
	private String authUUID;
	/**
	 * A primitive, so a new user reads as not authorized until setAuthorized(true) is called,
	 * while the reference fields start as null.
	 */
	private boolean authorized;
	/**
	 * Nothing in this class ties this message to authorized; callers set the two separately and
	 * must keep them consistent.
	 */
	private String authorizeErrorMsg;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAuthUUID() {
		return authUUID;
	}

	public void setAuthUUID(String authUUID) {
		this.authUUID = authUUID;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public String getAuthorizeErrorMsg() {
		return authorizeErrorMsg;
	}

	public void setAuthorizeErrorMsg(String authorizeErrorMsg) {
		this.authorizeErrorMsg = authorizeErrorMsg;
	}
}
