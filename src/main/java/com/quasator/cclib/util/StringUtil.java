/*
 * Joins strings with a separator, delegating to String.join.
 */
package com.quasator.cclib.util;

import java.util.List;

public class StringUtil {
	public static String join(String separator, List<String> items) {
		return String.join(separator, items);
	}
}
