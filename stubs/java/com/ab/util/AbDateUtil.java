/*
 * Stand-in for the date helpers of the com.ab library, which no registry serves.
 */
package com.ab.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {

	public static final String dateFormatYMD = "yyyy-MM-dd";

	/** The date the text gives in that format, or null when it gives none. */
	public static Date getDateByFormat(String strDate, String format) {
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getStringByFormat(Date date, String format) {
		return date == null ? null : new SimpleDateFormat(format).format(date);
	}
}
