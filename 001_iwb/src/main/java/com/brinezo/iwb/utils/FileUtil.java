package com.brinezo.iwb.utils;

import java.io.File;

/**
 * File and text helpers of the DAOs and the annotation resource.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Deletes the file, or the directory with all it holds; true if all went.
	 */
	public static boolean deleteDir(File dir) {
		return DataFileUtils.deleteDir(dir);
	}

	/**
	 * Drops the enclosing square brackets of a JSON array: "[a,b]" gives "a,b".
	 */
	public static String trimBracket(String text) {
		String trimmed = text;
		if (trimmed.startsWith("[")) {
			trimmed = trimmed.substring(1);
		}
		if (trimmed.endsWith("]")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed;
	}

	/**
	 * True for null, an empty text or one of white space alone.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
