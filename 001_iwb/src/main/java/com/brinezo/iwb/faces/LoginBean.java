/*
 * Request-scoped JSF bean behind the login form: it holds the user name, password, organization id
 * and chosen country, offers the country choices and runs authentication. Countries come from a
 * zone map fetched through SlzIntegration and kept in the session under allZones, so later
 * requests reuse it. doAuthenticate reads the allZones field, so getCountry or getAllZones must
 * fill it earlier in the same request; it then builds a site id, asks AuthenticationService, and
 * turns each failure into a Faces message with a null outcome.
 */
package com.brinezo.iwb.faces;

import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.entities.ZoneUrl;
import com.brinezo.iwb.service.AuthenticationService;
import com.brinezo.iwb.slzplatform.SlzIntegration;
import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.PropertyFiles;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

@ManagedBean(name = "loginBean")
@RequestScoped
public class LoginBean implements Serializable {

	/* variable declarations */
	private static final long serialVersionUID = 1L;

	private String userName;
	private String password;
	private String organizationId;
	private ZoneUrl zoneUrl;

	/* Logger declaration. */
	private static final Logger LOGGER = Logger.getLogger(LoginBean.class);
	private String selectedCountry;
	private Map<String, ZoneUrl> allZones;

	/**
	 * Message texts are read from property files once, when the class loads.
	 */
	private static final String AUTH_FAILED_MSG = PropertyFiles
			.getProperty("slz.authentication.failed.msg");

	private static final String AUTH_EXCEPTION_MSG = PropertyFiles
			.getProperty("slz.authentication.exception.msg");

	private static final String INTER_NET_MSG = PropertyFiles
			.getProperty("message.internet.connection");

	/**
	 * Response codes matched against the service's answer; AUTH_SUCCESS doubles as the navigation
	 * outcome.
	 */
	private static final String AUTH_FAILED = "authFailed";

	private static final String EXCEPTION = "exception";

	private static final String AUTH_SUCCESS = "authSuccess";

	/* Variable declaration */
	private List<String> countryList;

	/**
	 * Injected by JSF, which needs the setter below to assign it.
	 */
	@ManagedProperty("#{AuthenticationService}")
	private AuthenticationService authenticationService;

	/**
	 * authenticationService is setter method.
	 * 
	 * @param authenticationService
	 */
	public void setAuthenticationService(
			AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}

	/**
	 * userName is getter method.
	 * 
	 * @return String
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * userName is setter method.
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * password is getter method.
	 * 
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 
	 * @return String
	 */
	public String getOrganizationId() {
		return organizationId;
	}

	/**
	 * 
	 * @param organizationId
	 */
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	/**
	 * it is getment for selected Country
	 * 
	 * @return String
	 */
	public String getSelectedCountry() {
		return selectedCountry;
	}

	/**
	 * it is setment for selected Country
	 * 
	 * @param selectedCountry
	 */
	public void setSelectedCountry(String selectedCountry) {
		this.selectedCountry = selectedCountry;
	}

	/**
	 * it is getment for Country
	 * 
	 * @return List<String>
	 */
	public List<String> getCountry() {
		// Built once per bean; later calls in the request return the same list.
		if (countryList == null) {
			allZones = (Map<String, ZoneUrl>) FacesContext.getCurrentInstance()
					.getExternalContext().getSessionMap().get("allZones");
			if (allZones == null || allZones.isEmpty())
				allZones = getAllZones();

			// Country names are the map keys, in the map's own iteration order.
			countryList = new ArrayList<String>(allZones.keySet());
		}
		return countryList;
	}

	/**
	 * it is getment for All Zones
	 * 
	 * @return Map<String, ZoneUrl>
	 */
	public Map<String, ZoneUrl> getAllZones() {

		if (allZones == null) {
			try {
				LOGGER.info("call to SLZ to get the All Zones....");
				// Cached in the session so getCountry in later requests finds it without a fetch.
				allZones = SlzIntegration.getAllZones();
				FacesContext.getCurrentInstance().getExternalContext()
						.getSessionMap().put("allZones", allZones);
			} catch (IOException io) {
				LOGGER.error("error occured while getting the all zones from SLZ...");
				LOGGER.error(io);

				FacesContext.getCurrentInstance().addMessage(
						null,
						new FacesMessage(INTER_NET_MSG));
				// On failure allZones stays null and an empty map is returned, so the country list
				// comes out empty and a later call to getAllZones can retry.
				return new HashMap<String, ZoneUrl>();
			}
		}
		return allZones;
	}

	/**
	 * it is setment for All Zones
	 * 
	 * @param allZones
	 */
	public void setAllZones(Map<String, ZoneUrl> allZones) {

		this.allZones = allZones;
	}

	/**
	 * it is usedfor Authentication
	 * 
	 * @return String
	 */
	public String doAuthenticate() {
		/* Variable Declaration. */
		String apiResponse;
		try {

			// Clears the continue flag in the installation data before checking credentials; an
			// IOException here is reported like a network error.
			InstallationInformation installInfo = DataFileUtils
					.getInstallationInformation();
			installInfo.setContinue(false);
			DataFileUtils.writeToFile(installInfo);

			// selectedCountry must be a key of allZones; otherwise zoneUrl is null and the next
			// line's exception ends in the general catch.
			zoneUrl = allZones.get(this.selectedCountry);
			// The site id is the zone's country code followed by the organization id, e.g. code XX
			// and organization 42 give XX42.
			String siteId = zoneUrl.getCountryCode() + this.organizationId;
			LOGGER.info("checking SLZ autentication with the details "
					+ zoneUrl + " -- " + userName + " -- " + siteId);

			apiResponse = authenticationService.checkAuthorization(
					zoneUrl.getUrl(), userName, password, siteId);

			// Only authFailed and exception count as failures; any other answer falls through to
			// success.
			if (apiResponse.equals(AUTH_FAILED)) {
				FacesContext.getCurrentInstance().addMessage(
						null,
						new FacesMessage(AUTH_FAILED_MSG));
				// A null outcome keeps JSF on the login view so the queued message is shown.
				return null;
			} else if (apiResponse.equals(EXCEPTION)) {
				FacesContext.getCurrentInstance().addMessage(
						null,
						new FacesMessage(AUTH_EXCEPTION_MSG));
				return null;
			}
		} catch (IOException ex) {
			LOGGER.error(ex);
			FacesContext.getCurrentInstance().addMessage(null,
					new FacesMessage(INTER_NET_MSG));
			return null;

		} catch (Exception e) {

			// Anything else, including a null zone or response, shows the generic authentication
			// error.
			LOGGER.error(e);
			FacesContext.getCurrentInstance().addMessage(null,
					new FacesMessage(AUTH_EXCEPTION_MSG));
			return null;
		}
		return AUTH_SUCCESS;
	}
}
