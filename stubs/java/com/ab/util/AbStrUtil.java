/*
 * Stand-in for the string helpers of the com.ab library, which no registry serves.
 */
package com.ab.util;

public class AbStrUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Letters and digits only, with at least one of each. */
	public static boolean isNumberLetter(String str) {
		return str != null && str.matches("(?=.*[0-9])(?=.*[A-Za-z])[A-Za-z0-9]+");
	}
}
