package com.torlatra.animatedweather.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Settings store of version 1: typed values (int, float, string) in the SharedPreferences named
 * "settings". Every write is committed at once.
 */
public class StandartSettingsMngImp implements ISettingsMngImp
{
	protected SharedPreferences _prefs = null;
	
	public StandartSettingsMngImp( Context context )
	{
		this( context.getSharedPreferences( "settings", Context.MODE_PRIVATE ) );
	}
	
	protected StandartSettingsMngImp( SharedPreferences prefs )
	{
		_prefs = prefs;
	}
	
	@Override
	public void setInt( String name, Integer value )
	{
		SharedPreferences.Editor editor = _prefs.edit();
		putInt( editor, name, value );
		editor.commit();
	}
	
	@Override
	public Integer getInt( String name, Integer defaultValue )
	{
		return ( _prefs.contains( name ) ) ? _prefs.getInt( name, 0 ) : defaultValue;
	}
	
	@Override
	public void setFloat( String name, Float value )
	{
		SharedPreferences.Editor editor = _prefs.edit();
		putFloat( editor, name, value );
		editor.commit();
	}
	
	@Override
	public Float getFloat( String name, Float defaultValue )
	{
		return ( _prefs.contains( name ) ) ? _prefs.getFloat( name, 0.0f ) : defaultValue;
	}
	
	@Override
	public void setString( String name, String value )
	{
		_prefs.edit().putString( name, value ).commit();
	}
	
	@Override
	public String getString( String name, String defaultValue )
	{
		return _prefs.getString( name, defaultValue );
	}
	
	@Override
	public void delInt( String name )
	{
		_prefs.edit().remove( name ).commit();
	}
	
	@Override
	public void delFloat( String name )
	{
		_prefs.edit().remove( name ).commit();
	}
	
	@Override
	public void delString( String name )
	{
		_prefs.edit().remove( name ).commit();
	}
	
	@Override
	public void eraseAllData()
	{
		_prefs.edit().clear().commit();
	}
	
	/**
	 * Lets go of the store; the object is not used afterwards.
	 */
	@Override
	public void dispose()
	{
		_prefs = null;
	}
	
	/**
	 * Merges all values in one commit. A null value removes its key.
	 */
	@Override
	public void setData( ValuesContainer values )
	{
		SharedPreferences.Editor editor = _prefs.edit();
		
		for ( Map.Entry<String, Integer> entry : values.getIntValues().entrySet() )
			putInt( editor, entry.getKey(), entry.getValue() );
		
		for ( Map.Entry<String, Float> entry : values.getFloatValues().entrySet() )
			putFloat( editor, entry.getKey(), entry.getValue() );
		
		for ( Map.Entry<String, String> entry : values.getStringValues().entrySet() )
			editor.putString( entry.getKey(), entry.getValue() );
		
		editor.commit();
	}
	
	/**
	 * A new container with a copy of every stored value. Integers and booleans (as 1/0) become
	 * ints, longs decimal strings, floats and strings stay: the version-0 store holds all of these.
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
	
	private static void putInt( SharedPreferences.Editor editor, String name, Integer value )
	{
		if ( value == null )
			editor.remove( name );
		else
			editor.putInt( name, value );
	}
	
	private static void putFloat( SharedPreferences.Editor editor, String name, Float value )
	{
		if ( value == null )
			editor.remove( name );
		else
			editor.putFloat( name, value );
	}
}
