package com.torlatra.animatedweather.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torlatra.animatedweather.WebProvider;

/**
 * Started by the update alarm: fetches the weather once and stops when the update ends.
 */
public class UpdateService extends Service
{
	@Override
	public int onStartCommand( Intent intent, int flags, final int startId )
	{
		WebProvider.updateWeather( new Runnable() {
			@Override
			public void run() {
				stopSelf( startId );
			}
		});
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
}
