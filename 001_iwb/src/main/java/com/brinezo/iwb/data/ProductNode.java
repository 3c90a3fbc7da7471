/*
 * Serializable holder of the installation machine's MAC address, name, install path and data path,
 * filled through its setters; every field starts null until it is set.
 */
package com.brinezo.iwb.data;

import java.io.Serializable;

/**
 * The machine the products are installed on, kept inside InstallationInformation.
 */
public class ProductNode implements Serializable {

	/**
	 * Java serialization checks this value when it reads a stored copy, so changing it makes
	 * earlier copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String macAddress;
	private String machineName;
	private String installPath;
	private String dataPath;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}
}
