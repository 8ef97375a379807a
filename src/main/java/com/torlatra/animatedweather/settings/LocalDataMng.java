/*
 * Keeps process-wide weather state in static fields: the current week, a lazily built demo week
 * and the city list. The current week is read from and written through SettingsMng, which persists
 * it as serialized values and records TimeOfLastUpdate; setWeather also refreshes the widget. The
 * class also wraps the update period and background settings. It clamps the period by license
 * state and starts or stops the update service when the period changes.
 */
package com.torlatra.animatedweather.settings;

import com.torlatra.animatedweather.LicenseManager;
import com.torlatra.animatedweather.WidgetManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.GeneralCityList;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherProviderInfo;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.services.ServiceType;
import com.torlatra.animatedweather.services.ServicesMng;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.LongValue;

import java.util.Date;

public class LocalDataMng
{
	public static String InputCityName = "";
	
	private static GeneralCityList _cityList = null;
	/**
	 * Built once by getDemoWeather and kept for the rest of the process.
	 */
	private static WeatherWeek _demoWeather = null;
	/**
	 * Null until loadWeather succeeds or setWeather accepts a week; getWeather retries loading
	 * while it is null.
	 */
	private static WeatherWeek _curentWeather = null;
		
	public static void loadWeather()
	{
		// Restores into a fresh week. A failed restore leaves the field null, while a success
		// copies the week's creation time into TimeOfLastUpdate so the stored timestamp matches
		// the restored data.
		_curentWeather = new WeatherWeek();
		if ( !SettingsMng.instance().restoreObject( _curentWeather ) )
		{
			_curentWeather = null;
		}
		else
		{
			SettingsMng.instance().setLong( LongValue.TimeOfLastUpdate, _curentWeather.dateOfCreate.getTime() );
		}
	}
	
	public static WeatherWeek getDemoWeather()
	{
		if ( _demoWeather == null )
		{
			_demoWeather = new WeatherWeek();

			// Starts from random values, then overwrites all four parts of days 0 to 3 with fixed
			// temperatures, clouds, precipitation and lightning; later days keep their random
			// values.
			_demoWeather.Random();
			
			WeatherDay day = _demoWeather.getDay( 0 );
			
			day.morning.setTempercheF( 14 );
			day.morning.cloudType = CloudType.light;
			day.morning.precipitationType = PrecipitationType.rain_low;
			day.morning.isLighting = false;
			
			day.day.setTempercheF( 16 );
			day.day.cloudType = CloudType.none;
			day.day.precipitationType = PrecipitationType.rain_low;
			day.day.isLighting = false;
			day.day.description = "Description for day";
			
			day.evening.setTempercheF( 13 );
			day.evening.cloudType = CloudType.medium;
			day.evening.precipitationType = PrecipitationType.rain_high;
			day.evening.isLighting = false;
			
			day.night.setTempercheF( 9 );
			day.night.cloudType = CloudType.strong;
			day.night.precipitationType = PrecipitationType.rain_high;
			day.night.isLighting = true;
			
			_demoWeather.setDay( 0, day );
			
			day = _demoWeather.getDay( 1 );
			
			day.morning.setTempercheF( -4 );
			day.morning.cloudType = CloudType.medium;
			day.morning.precipitationType = PrecipitationType.snow_low;
			day.morning.isLighting = false;
			
			day.day.setTempercheF( -1 );
			day.day.cloudType = CloudType.light;
			day.day.precipitationType = PrecipitationType.none;
			day.day.isLighting = false;
			
			day.evening.setTempercheF( 1 );
			day.evening.cloudType = CloudType.medium;
			day.evening.precipitationType = PrecipitationType.snow_and_rain;
			day.evening.isLighting = false;
			
			day.night.setTempercheF( -5 );
			day.night.cloudType = CloudType.medium;
			day.night.precipitationType = PrecipitationType.snow_high;
			day.night.isLighting = false;
			
			_demoWeather.setDay( 1, day );
			
			day = _demoWeather.getDay( 2 );
			
			day.morning.setTempercheF( -10 );
			day.morning.cloudType = CloudType.medium;
			day.morning.precipitationType = PrecipitationType.snow_high;
			day.morning.isLighting = false;
			
			day.day.setTempercheF( -15 );
			day.day.cloudType = CloudType.strong;
			day.day.precipitationType = PrecipitationType.snow_high;
			day.day.isLighting = false;
			
			day.evening.setTempercheF( -13 );
			day.evening.cloudType = CloudType.light;
			day.evening.precipitationType = PrecipitationType.snow_low;
			day.evening.isLighting = false;
			
			day.night.setTempercheF( -15 );
			day.night.cloudType = CloudType.light;
			day.night.precipitationType = PrecipitationType.none;
			day.night.isLighting = false;
			
			_demoWeather.setDay( 2, day );
			
			day = _demoWeather.getDay( 3 );
			
			day.morning.setTempercheF( -5 );
			day.morning.cloudType = CloudType.light;
			day.morning.precipitationType = PrecipitationType.none;
			day.morning.isLighting = false;
			
			day.day.setTempercheF( -1 );
			day.day.cloudType = CloudType.medium;
			day.day.precipitationType = PrecipitationType.none;
			day.day.isLighting = false;
			
			day.evening.setTempercheF( 4 );
			day.evening.cloudType = CloudType.strong;
			day.evening.precipitationType = PrecipitationType.rain_high;
			day.evening.isLighting = true;
			
			day.night.setTempercheF( 6 );
			day.night.cloudType = CloudType.light;
			day.night.precipitationType = PrecipitationType.rain_low;
			day.night.isLighting = false;
			
			_demoWeather.setDay( 3, day );
		}
		
		return _demoWeather;
	}
	
	public static void setCityList( GeneralCityList newList )
	{
		_cityList = newList;
	}
	
	public static GeneralCityList getCityList()
	{
		return _cityList;
	}
	
	/**
	 * A rejected week leaves the current weather, the stored data and the widget untouched; for
	 * example, a week whose day 1 has every part null or VALUE_NONE is dropped.
	 */
	public static void setWeather( WeatherWeek newWeather )
	{
	    // the first two days must each carry at least one known temperature
	    if ( newWeather == null || newWeather.getDay( 0 ) == null || newWeather.getDay( 1 ) == null ||
	    
	         !( ( newWeather.getDay( 0 ).morning != null && newWeather.getDay( 0 ).morning.getTemperche() != WeatherCard.VALUE_NONE ||
	           newWeather.getDay( 0 ).day != null && newWeather.getDay( 0 ).day.getTemperche() != WeatherCard.VALUE_NONE ||
	           newWeather.getDay( 0 ).evening != null && newWeather.getDay( 0 ).evening.getTemperche() != WeatherCard.VALUE_NONE ||
	           newWeather.getDay( 0 ).night != null && newWeather.getDay( 0 ).night.getTemperche() != WeatherCard.VALUE_NONE ) &&
	           
		     ( newWeather.getDay( 1 ).morning != null && newWeather.getDay( 1 ).morning.getTemperche() != WeatherCard.VALUE_NONE ||
	           newWeather.getDay( 1 ).day != null && newWeather.getDay( 1 ).day.getTemperche() != WeatherCard.VALUE_NONE ||
	           newWeather.getDay( 1 ).evening != null && newWeather.getDay( 1 ).evening.getTemperche() != WeatherCard.VALUE_NONE ||
	           newWeather.getDay( 1 ).night != null && newWeather.getDay( 1 ).night.getTemperche() != WeatherCard.VALUE_NONE ) ) )
	        return;
		    
		// Links each part back to its day; a null day or part throws inside the try, and the
		// exception is printed so the remaining days are still linked.
		for ( int i = 0; i < WeatherWeek.DAYS; ++i )
		{
			try
			{
				newWeather.getDay( i ).morning.parent = newWeather.getDay( i );
				newWeather.getDay( i ).day.parent = newWeather.getDay( i );
				newWeather.getDay( i ).evening.parent = newWeather.getDay( i );
				newWeather.getDay( i ).night.parent = newWeather.getDay( i );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		// The week is stamped with the current time before saving, and that same timestamp becomes
		// TimeOfLastUpdate.
		newWeather.dateOfCreate = new Date();
		
		_curentWeather = newWeather;
		
		// saveObject merges the week's values into the settings buffer and backing store, so
		// getWeather and a later loadWeather see the same data.
		SettingsMng.instance().saveObject( _curentWeather );
		SettingsMng.instance().setLong( LongValue.TimeOfLastUpdate, _curentWeather.dateOfCreate.getTime() );
		// update widget
		WidgetManager.updateWidget();
	}
	
	public static WeatherWeek getWeather()
	{
		// The result can still be null when nothing was stored or the restore fails.
		if ( _curentWeather == null )
			loadWeather();
		return _curentWeather;
	}
	
	public static WeatherProviderInfo getWeatherProviderInfo()
	{
		// The provider comes from the stored ProviderId, which defaults to 3.
		return new WeatherProviderInfo( SettingsMng.instance().getInt(IntValue.ProviderId) );
	}
	
	public static int getBackgroundID()
	{
		int resID = R.drawable.canyon;
		
		// Maps the SelectedBackground index 0 to 5 to a resource id; any other value keeps the
		// canyon default.
		switch (SettingsMng.instance().getInt( IntValue.SelectedBackground ))
		{
		case 0:
			resID = R.drawable.canyon;
			break;
		case 1:
			resID = R.drawable.forest;
			break;
		case 2:
			resID = R.drawable.island;
			break;
		case 3:
			resID = R.drawable.ocean;
			break;
		case 4:
			resID = R.drawable.plain;
			break;
		case 5:
			resID = R.id.item_select_image;
			break;
		}
		
		return resID;
	}
	
	public static void setUpdatePeriod( int newPeriod )
	{
		SettingsMng.instance().setInt( IntValue.UpdatePeriod, newPeriod );
		// a period of 0 turns the update service off
			if ( newPeriod == 0 )
			{
				ServicesMng.stopService( ServiceType.Update );
			}
			else
			{				
			    ServicesMng.startService( ServiceType.Update );
			}
	}
	
	public static int getUpdatePeriod()
	{
		int updatePeriod = SettingsMng.instance().getInt( IntValue.UpdatePeriod );
		// Unless the license state is 1, a nonzero period below 360 is raised to 360 and written
		// back: a stored 60 becomes 360, while 0 and 720 pass unchanged.
		if ( LicenseManager.getCurentState() != 1)
		{
			if ( updatePeriod < 360 && updatePeriod != 0)
			{
				updatePeriod = 360;
				// Writing back goes through setInt, so a listener registered for UpdatePeriod is
				// notified during this read.
				SettingsMng.instance().setInt( IntValue.UpdatePeriod, 360 );
			}
		}
		return updatePeriod;
	}
}
