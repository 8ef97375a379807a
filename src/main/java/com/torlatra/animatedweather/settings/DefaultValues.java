/*
 * Holds the fallback value for every setting key, built once on the first instance() call into a
 * static map keyed by the setting enums. SettingsMng asks it whenever its buffer lacks a key. The
 * typed getters cast or parse the stored object and return null for keys with no entry.
 */
package com.torlatra.animatedweather.settings;

import android.text.format.DateFormat;

import com.torlatra.animatedweather.WeatherApplication;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.FloatValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.LongValue;
import com.torlatra.animatedweather.settings.values.StringValue;

import java.util.HashMap;
import java.util.Locale;

public class DefaultValues
{	
	/**
	 * Ints and booleans are stored as Integer (booleans as 1 or 0), longs as decimal strings and
	 * strings as String; the getters rely on these types when casting.
	 */
	private static HashMap<Enum<?>, Object> _values = null;
	private static DefaultValues _defValues = null;
	
	private DefaultValues()
	{
	}
	
	public static DefaultValues instance()
	{
		if ( _defValues == null )
		{
			// The instance is assigned before the map is filled, and CityId is put before
			// SettingsMng is consulted. The nested DefaultValues.instance() call reached through
			// SettingsMng.getString therefore returns this partly built map with its empty CityId
			// default instead of building again.
			_defValues = new DefaultValues();
			
			_values = new HashMap<Enum<?>, Object>();
			
			_values.put( IntValue.ProviderId, 3 );
			_values.put( IntValue.SelectedBackground, 0 );
			_values.put( IntValue.WallpaperTemperaturePos, 1 );
			_values.put( IntValue.UpdatePeriod, 360 );
			_values.put( IntValue.ServerVer, 0);
			_values.put( IntValue.CurrentVer, 0);
			_values.put( IntValue.VerOfLastChangelog, -1);
			
			_values.put( LongValue.TimeOfLastVerUpdate, "0");
			_values.put( LongValue.TimeOfLastUpdate, "0");
			
			_values.put( StringValue.ServerVerName, "");
			_values.put( StringValue.CityId, "");
			_values.put( StringValue.CityName, "");
			_values.put( StringValue.VerName, "");
			_values.put( StringValue.DefineCityName, "");
			_values.put( StringValue.WeatherProviderLink, "");
			_values.put( StringValue.ServerUrl, "http://localhost:8080/");
			
			_values.put( BoolValue.IsCheckShellSetup, 0 );
			_values.put( BoolValue.IsDemo, 0 );
			_values.put( BoolValue.IsShowFps, 0 );
			_values.put( BoolValue.MoveDayOnSlide, 0 );
			_values.put( BoolValue.ShowClickEffectOnWallpaper, 1 );
			_values.put( BoolValue.IsShowUpdateDialog, 1 );
			
			_values.put( BoolValue.Is24HourFormat, (DateFormat.is24HourFormat( WeatherApplication.getAppContext() ) ? 1 : 0) );
			_values.put( BoolValue.IsWifiUpdateOnly, 0 );
			
			String cityID = SettingsMng.instance().getString(StringValue.CityId);
			
			// Autolocation defaults on when the stored city id is null, empty or equal to
			// "Autolocation".
			_values.put( BoolValue.IsAutolocation, (((cityID==null || cityID.length()==0 || cityID.compareTo("Autolocation")==0) ? 1 : 0)) );
			
			String country = Locale.getDefault().getCountry();
			
			// IsF defaults to 1 only for the default locale country codes US, CA and JA, compared
			// without case; any other code gives 0.
			if (country.compareToIgnoreCase("US") == 0 || 
				country.compareToIgnoreCase("CA") == 0 || 
				country.compareToIgnoreCase("JA") == 0)
			{
				_values.put( BoolValue.IsF, 1 );
			}
			else
            {
				_values.put( BoolValue.IsF, 0 );				
            }
		}
		
		return _defValues;
	}
	
	public Integer getInt(IntValue name)
	{
		return ( _values.containsKey( name ) ) ? (Integer)_values.get( name ) : null;
	}
	
	public Float getFloat(FloatValue name)
	{
		return ( _values.containsKey( name ) ) ? (Float)_values.get( name ) : null;
	}
	
	public String getString(StringValue name)
	{
		return ( _values.containsKey( name ) ) ? (String)_values.get( name ) : null;
	}
	
	public Long getLong(LongValue name)
	{
		// Long defaults are parsed from their string form, so "0" yields 0L.
		return ( _values.containsKey( name ) ) ? Long.parseLong((String)_values.get( name )) : null;
	}
	
	public Boolean getBool(BoolValue name)
	{
		return ( _values.containsKey( name ) ) ? (((Integer)_values.get( name )) == 1 ? true : false) :  null;
	}
}
