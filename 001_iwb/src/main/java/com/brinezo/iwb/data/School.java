/*
 * Serializable holder of the signed-in school's site id, code, name, country and zone, filled
 * through setters; each field stays null until its setter runs, and serialized copies depend on
 * serialVersionUID staying 1.
 */
package com.brinezo.iwb.data;

import java.io.Serializable;

/**
 * The school the installation signed in to, kept inside InstallationInformation.
 */
public class School implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * After a sign-in to United Kingdom with organization id 123, ScreensTest reads GBR123 here.
	 */
	private String siteId;
	private String schoolCode;
	private String schoolName;
	private String countryCode;
	private String zoneUrl;
	private String zoneCode;

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getZoneUrl() {
		return zoneUrl;
	}

	public void setZoneUrl(String zoneUrl) {
		this.zoneUrl = zoneUrl;
	}

	public String getZoneCode() {
		return zoneCode;
	}

	public void setZoneCode(String zoneCode) {
		this.zoneCode = zoneCode;
	}
}
