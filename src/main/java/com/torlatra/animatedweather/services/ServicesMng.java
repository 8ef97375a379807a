package com.torlatra.animatedweather.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torlatra.animatedweather.WeatherApplication;
import com.torlatra.animatedweather.settings.LocalDataMng;

/**
 * Starts and stops the background services through a repeating alarm, one alarm per service type.
 */
public class ServicesMng
{
	/**
	 * The alarm repeats every LocalDataMng.getUpdatePeriod() minutes, the first time one period
	 * from now. Scheduling again replaces the earlier alarm of the same type.
	 */
	public static void startService( ServiceType type )
	{
		Context context = WeatherApplication.getAppContext();
		AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		
		long period = LocalDataMng.getUpdatePeriod() * 60L * 1000L;
		
		alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, period, getPendingIntent( context, type ) );
	}
	
	public static void stopService( ServiceType type )
	{
		Context context = WeatherApplication.getAppContext();
		AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		
		alarmManager.cancel( getPendingIntent( context, type ) );
	}
	
	private static PendingIntent getPendingIntent( Context context, ServiceType type )
	{
		Intent intent = new Intent();
		switch ( type )
		{
			case Update:
				intent.setClass( context, UpdateService.class );
				break;
		}
		return PendingIntent.getService( context, 0, intent, 0 );
	}
}
