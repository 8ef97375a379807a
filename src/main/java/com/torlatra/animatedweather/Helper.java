/*
 * Small formatting helpers shared by the day and week cards.
 */
package com.torlatra.animatedweather;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Helper
{
	/**
	 * The short weekday name in the current locale, e.g. "Fri" in English.
	 */
	public static String getDayShortName(Date date)
	{
		return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
	}
}
