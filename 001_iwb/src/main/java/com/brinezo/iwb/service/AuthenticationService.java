/*
 * Authenticates a user against a remote service and keeps the resulting profile UUID, which other
 * code reads through the getter. checkAuthorization first saves the installation information with
 * its continue flag cleared. It then sends the credentials with the configured zone code. On
 * success it makes a second call with the returned token to fetch the profile UUID.
 */
package com.brinezo.iwb.service;

import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.PropertyFiles;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class AuthenticationService {

	private String siwbAuthUUID;
	private JSONObject siwbJsonObject;
	private JSONObject jsonObject;
	private String apiResponse;
	
	private static final Logger LOGGER = Logger.getLogger(AuthenticationService.class);
	
	private static String SIWB_ZONECODE = PropertyFiles.getProperty("slz.zone.code");

	private String siwbAuthToken;
	
	
	private static final String AUTH_TOKEN = "authToken";
	private static final String IS_AUTH = "isAuthorized";
	private static final String ERROR_MSG = "errorMessage";
	private static final String UUID = "uuid";
	
	private InstallationInformation installInfo;
	
	/**
	 * With a private constructor, other classes cannot create an instance with new.
	 */
	private AuthenticationService() {
		
	}

	public String getSiwbAuthUUID() {
		return siwbAuthUUID;
	}

	public void setSiwbAuthUUID(String siwbAuthUUID) {
		this.siwbAuthUUID = siwbAuthUUID;
	} 
	
	public String checkAuthorization(String url, String userName,
			String password, String siteId) throws IOException {
	
		LOGGER.info("Date and time thread is going to sleep....");
		
		installInfo = DataFileUtils.getInstallationInformation();
		// The flag is cleared and written to the data file before the remote call, so it stays
		// cleared even when authentication fails or throws.
		installInfo.setContinue(false);
		
		DataFileUtils.writeToFile(installInfo);
		
		String serviceResponse = DataService.checkAuthorization(url, userName,
				password, siteId, SIWB_ZONECODE);
	
		
		siwbJsonObject = new JSONObject(serviceResponse);
		
		// getBoolean throws a JSONException when the key is absent or not boolean, so such a
		// response ends the call with that exception instead of returning "exception".
		boolean isAuthorized =  siwbJsonObject.getBoolean(IS_AUTH);
		
		
		if (isAuthorized) {
			
				siwbAuthToken = siwbJsonObject.getString(AUTH_TOKEN);
				if (siwbAuthToken != null) {
					// use the auth token to fetch the profile and its UUID
					apiResponse = DataService.getPrimeUserProfile(url,
							userName, siwbAuthToken, SIWB_ZONECODE);
					jsonObject = new JSONObject(apiResponse);
					// The stored UUID changes only on success; a failed attempt keeps any earlier
					// value.
					this.siwbAuthUUID = jsonObject.getString(UUID);
					LOGGER.info("SIWB Auth UUID is " + siwbAuthUUID);

				}
				return "authSuccess";
			} else {
				String piwErrorMsg = siwbJsonObject.getString(ERROR_MSG);
				LOGGER.info("auth failed..., error message..." + piwErrorMsg);
				
				// Callers see only "authSuccess" or "exception"; the remote error message is
				// logged, not returned.
				return "exception";
			}
	}
	
}
