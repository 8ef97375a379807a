/*
 * Keeps settings in memory as three name-keyed maps for ints, strings and floats. It serves both
 * as the buffer SettingsMng reads from and as a transfer container between stores. Longs ride in
 * the string map as decimal text and booleans in the int map as 1 or 0. A long and a string with
 * the same name therefore share one entry, and so do a bool and an int.
 */
package com.torlatra.animatedweather.settings;

import java.util.HashMap;
import java.util.Map;

public class ValuesContainer implements ISettingsMngImp
{
	//fields
	HashMap<String, Integer> _int = null;
	HashMap<String, String> _string = null;
	HashMap<String, Float> _float = null;
	
	//ctors
	public ValuesContainer()
	{
		_int = new HashMap<String, Integer>();
		_string = new HashMap<String, String>();
		_float = new HashMap<String, Float>();
	}
	
	//public method
	public void setLong(String name, Long value )
	{
		_string.put( name, value.toString() );
	}
	
	public Long getLong( String name, Long defaultValue )
	{
		// Parses the stored text, so a non-numeric string under this name throws
		// NumberFormatException.
		return ( _string.containsKey( name ) ) ? Long.parseLong( _string.get( name ) ) : defaultValue;
	}
	
	public void setBool(String name, Boolean value)
	{
		_int.put( name,  ((value == true) ? 1 : 0) );
	}
	
	public Boolean getBool( String name, Boolean defaultValue )
	{
		// Only 1 reads as true; any other stored int reads as false.
		return ( _int.containsKey( name ) ) ? ( ( _int.get(name) == 1 ) ? true : false ) : defaultValue;
	}
	
	@Override
	public void setInt( String name, Integer value )
	{
		_int.put( name, value );
	}

	@Override
	public Integer getInt( String name, Integer defaultValue )
	{
		return ( _int.containsKey( name ) ) ? _int.get( name ) : defaultValue;
	}
	
	@Override
	public void setFloat( String name, Float value )
	{
		_float.put( name, value );
	}

	@Override
	public Float getFloat( String name, Float defaultValue )
	{
		return ( _float.containsKey( name ) ) ? _float.get( name ) : defaultValue;
	}
	
	@Override
	public void setString( String name, String value )
	{
		_string.put( name, value );
	}

	@Override
	public String getString( String name, String defaultValue )
	{
		return ( _string.containsKey( name ) ) ? _string.get( name ) : defaultValue;
	}

	@Override
	public void delInt(String name)
	{
		_int.remove(name);
	}

	@Override
	public void delFloat(String name)
	{
		_float.remove(name);
	}

	@Override
	public void delString(String name)
	{
		_string.remove(name);
	}
	
	@Override
	public void eraseAllData()
	{
		_int.clear();
		_float.clear();
		_string.clear();
	}
	
	@Override
	public void dispose()
	{
		// Disposing only clears the maps, and the object stays usable afterwards.
		eraseAllData();
	}

	//public method
	public Map< String, Integer > getIntValues()
	{
		// Returns the live map, not a copy.
		return _int;
	}
	
	public Map< String, String > getStringValues()
	{
		return _string;
	}
	
	public Map< String, Float > getFloatValues()
	{
		return _float;
	}
	
	@Override
	public void setData( ValuesContainer values )
	{
		// Merges rather than replaces: entries absent from values are kept.
		_int.putAll( values.getIntValues() );
		_string.putAll( values.getStringValues() );
		_float.putAll( values.getFloatValues() );
	}
	
	@Override
	public ValuesContainer getData()
	{
		// Returns this container itself, so changes made through the result change this container.
		return this;
	}

	
}
