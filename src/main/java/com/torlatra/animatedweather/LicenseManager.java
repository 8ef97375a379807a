/*
 * Tells which flavour of the app runs, from its package name: the paid package
 * com.torlatra.animatedweather has state 1, the beta and free packages state 0, which keeps the
 * later forecast days locked. Also tells whether the app came from Amazon's store.
 */
package com.torlatra.animatedweather;

import android.content.Context;

public class LicenseManager
{
	private static final String PAID_PACKAGE = "com.torlatra.animatedweather";
	private static final String AMAZON_STORE = "com.amazon.venezia";

	private static String getPackage()
	{
		return WeatherApplication.getAppContext().getPackageName();
	}

	public static int getCurentState()
	{
		return PAID_PACKAGE.equals(getPackage()) ? 1 : 0;
	}

	public static boolean isBeta()
	{
		return getPackage().endsWith(".beta");
	}

	public static boolean isFree()
	{
		return getPackage().endsWith(".free");
	}

	public static boolean isAmazon()
	{
		Context ctx = WeatherApplication.getAppContext();
		return AMAZON_STORE.equals(ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName()));
	}

	/**
	 * The activity this flavour starts with, chosen as WidgetProvider_2_1 chooses it.
	 */
	public static Class<?> getMainClass()
	{
		if (getCurentState() == 1)
			return AnimatedWeather.class;
		else if (isBeta())
			return com.torlatra.animatedweather.beta.AnimatedWeather.class;
		else
			return com.torlatra.animatedweather.free.AnimatedWeather.class;
	}
}
