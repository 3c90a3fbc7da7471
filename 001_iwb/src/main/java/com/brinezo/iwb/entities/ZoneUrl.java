package com.brinezo.iwb.entities;

import java.io.Serializable;

/**
 * One zone of the SLZ zones list: a country's code, name and platform URL.
 */
public class ZoneUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String countryCode;
	private final String countryName;
	private final String url;

	public ZoneUrl(String countryCode, String countryName, String url) {
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.url = url;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return countryName + " (" + countryCode + ") " + url;
	}
}
