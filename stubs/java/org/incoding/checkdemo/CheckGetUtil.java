/*
 * Stand-in for the captcha helper of a captcha view library that no registry serves.
 */
package org.incoding.checkdemo;

import java.security.SecureRandom;

public class CheckGetUtil {

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Four random characters. */
	public static char[] getCheckNum() {
		char[] num = new char[4];
		for (int i = 0; i < num.length; i++) {
			num[i] = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
		}
		return num;
	}
}
