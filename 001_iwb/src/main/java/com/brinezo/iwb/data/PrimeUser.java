package com.brinezo.iwb.data;

import org.json.JSONObject;

/**
 * The credentials SlzIntegration.slzAuthenticate posts to the SLZ sign-in.
 */
public class PrimeUser {

	private final String zoneCode;
	private final String userName;
	private final String password;
	private final String siteId;

	public PrimeUser(String zoneCode, String userName, String password, String siteId) {
		this.zoneCode = zoneCode;
		this.userName = userName;
		this.password = password;
		this.siteId = siteId;
	}

	/**
	 * The JSON body of the sign-in request.
	 */
	public String toStringParameters() {
		JSONObject json = new JSONObject();
		json.put("zoneCode", zoneCode);
		json.put("userName", userName);
		json.put("password", password);
		json.put("siteId", siteId);
		return json.toString();
	}
}
