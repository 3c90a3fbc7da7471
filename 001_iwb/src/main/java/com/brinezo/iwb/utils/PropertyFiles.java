package com.brinezo.iwb.utils;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertyFiles {

	private static final String MESSAGES = "messages_en.properties";	
	public static Logger log = Logger.getLogger(PropertyFiles.class);

	
	/**
	 * This method declares local variable "properties" as null of type
	 * "Properties" and loads messages properties file from application class
	 * path and returns all the properties in that file.
	 * 
	 * @return Returns all the properties of the file.
	 */
	private static Properties loadMessagesPropertyFile() {

		// Locally declare properties file as null
		Properties properties = null;

		// The file is reloaded on every getProperty call, and its stream closed after. If it is
		// missing from the classpath, load fails, the error is logged and an empty Properties is
		// returned, so every lookup gives null.
		try (InputStream stream = PropertyFiles.class.getClassLoader()
				.getResourceAsStream(MESSAGES)) {
			properties = new Properties();
			// Get the properties file and initialize into properties variable
			properties.load(stream);

		} catch (Exception e) {
			log.error(e.getMessage());
		}

		// Return properties file
		return properties;
	}

	
	/**
	 * This method gets the value of the property of the key name passed in the
	 * argument.
	 * 
	 * @param keyName
	 *            Name of property key.
	 * @return Value of property key.
	 */
	public static String getProperty(String keyName) {

		// An unknown key returns null.
		return (String) loadMessagesPropertyFile().get(keyName);
	}


}
