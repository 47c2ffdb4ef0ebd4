package com.quasator.cclib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	/**
	 * @return the first group of the first match, or null when nothing matches
	 */
	public static String getMatchString(String text, String pattern) {
		// The pattern needs at least one group, or group(1) throws once a match is found.
		Matcher m = Pattern.compile(pattern).matcher(text);
		return m.find() ? m.group(1) : null;
	}
}
