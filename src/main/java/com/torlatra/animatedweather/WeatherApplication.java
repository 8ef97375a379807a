/*
 * The application object. It keeps the application context for the static helpers (settings,
 * resources, sprite factory) and, on start, schedules the update service for the stored period.
 */
package com.torlatra.animatedweather;

import android.app.Application;
import android.content.Context;

import com.torlatra.animatedweather.settings.LocalDataMng;

public class WeatherApplication extends Application
{
	private static Context context = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
		// Re-applying the stored period starts the update service, or stops it for period 0.
		LocalDataMng.setUpdatePeriod(LocalDataMng.getUpdatePeriod());
	}

	public static Context getAppContext()
	{
		return context;
	}
}
