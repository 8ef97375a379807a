package com.torlatra.animatedweather.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Settings store of version 0: the app's default SharedPreferences, where earlier versions kept
 * values of any type. getData converts them to the types of version 1.
 */
public class ConvertorSettingsMngImp extends StandartSettingsMngImp
{
	public ConvertorSettingsMngImp( Context context )
	{
		super( PreferenceManager.getDefaultSharedPreferences( context ) );
	}
	
	/**
	 * Integers and booleans (as 1/0) become ints, longs decimal strings, floats and strings stay.
	 */
	@Override
	public ValuesContainer getData()
	{
		ValuesContainer data = new ValuesContainer();
		
		for ( Map.Entry<String, ?> entry : _prefs.getAll().entrySet() )
		{
			Object value = entry.getValue();
			
			if ( value instanceof Integer )
				data.setInt( entry.getKey(), (Integer)value );
			else if ( value instanceof Boolean )
				data.setBool( entry.getKey(), (Boolean)value );
			else if ( value instanceof Long )
				data.setLong( entry.getKey(), (Long)value );
			else if ( value instanceof Float )
				data.setFloat( entry.getKey(), (Float)value );
			else if ( value instanceof String )
				data.setString( entry.getKey(), (String)value );
		}
		
		return data;
	}
}
