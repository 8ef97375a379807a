/*
 * Provides typed settings access over a backing store: every read is served from an in-memory
 * buffer, and every write goes to both the store and the buffer. The constructor first checks the
 * stored layout version. When that version differs from the current one, it copies all data from
 * the old store into the current one before filling the buffer. Missing keys fall back to
 * DefaultValues, and each int setting can notify one registered listener.
 */
package com.torlatra.animatedweather.settings;

import com.torlatra.animatedweather.WeatherApplication;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.FloatValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.LongValue;
import com.torlatra.animatedweather.settings.values.StringValue;

import java.util.HashMap;

public class SettingsMng
{
	/**
	 * Layout version the store is migrated to; version 0 selects the converting implementation,
	 * and any other value selects the standard one.
	 */
	private static int _curentVersion = 1;
	private static SettingsMng _settingsMng = null;
	
	private static ValuesContainer _bufer = null;
	
	
	private ISettingsMngImp _settingsMngImp = null;
	
	/**
	 * One listener per int key; only setInt notifies them.
	 */
	HashMap< IntValue, ISettingListner > _listners = new HashMap< IntValue, ISettingListner >();
	
	private SettingsMng()
	{		
		//Create temp imp
		ISettingsMngImp baseSetting = createSettingMngImp( 0 );
		
		//Read version
		int settingsManagerVersion = baseSetting.getInt( IntValue.SettingsManagerVersion.toString(), 0 );
	
		//Dispose temp imp
		baseSetting.dispose();
		
		//Create
		baseSetting = createSettingMngImp( settingsManagerVersion );
		
		// On a mismatch such as a stored version 0, the old store's data is read, the old store is
		// erased and stamped with the current version, and the data is then written into a new
		// current-version store.
		if ( _curentVersion != settingsManagerVersion )
		{
			_settingsMngImp = createSettingMngImp( _curentVersion );
			//Read data
			ValuesContainer data = baseSetting.getData();
			
			baseSetting.eraseAllData();
			
			//Write version
			baseSetting.setInt( IntValue.SettingsManagerVersion.toString(), _curentVersion );
		
			//Dispose imp
			baseSetting.dispose();
			
			//write new data
			_settingsMngImp.setData( data );
		}
		else
		{
			_settingsMngImp = baseSetting;
		}
		
		// The buffer is filled only after migration so reads see the copied data.
		_bufer = _settingsMngImp.getData();
	}
	
	private ISettingsMngImp createSettingMngImp( int version )
	{
		if ( version == 0 )
			return new ConvertorSettingsMngImp( WeatherApplication.getAppContext() );
		else
			return new StandartSettingsMngImp( WeatherApplication.getAppContext() );
	}
	
	public static SettingsMng instance()
	{
		if ( _settingsMng == null )
			_settingsMng = new SettingsMng();
		
		return _settingsMng;
	}
	
	public void registrListner( IntValue name, ISettingListner listner)
	{
		// Passing null unregisters the key's listener; a second registration replaces the first.
		if ( listner == null )
		{
			_listners.remove(name);
		}
		else
		{
			_listners.put(name, listner);
		}
	}
	public void setInt( IntValue name, Integer value )
	{
		// The store and buffer are both written before the listener runs, so the listener sees the
		// new value through getInt.
		_settingsMngImp.setInt( name.toString(), value );
		_bufer.setInt(name.toString() , value);
		
		if ( _listners.containsKey( name ))
		{
			_listners.get( name ).settingChange();
		}
		
	}
	
	public Integer getInt( IntValue name )
	{
		return _bufer.getInt( name.toString(), DefaultValues.instance().getInt( name ) );
	}
	
	public void setFloat( FloatValue name, Float value )
	{
		_settingsMngImp.setFloat( name.toString(), value );
		_bufer.setFloat(name.toString() , value);
	}
	
	public Float getFloat( FloatValue name )
	{
		return _bufer.getFloat( name.toString(), DefaultValues.instance().getFloat( name ) );
	}
	
	public void setString( StringValue name, String value )
	{
		_settingsMngImp.setString( name.toString(), value );
		_bufer.setString(name.toString() , value);
	}
	
	public String getString( StringValue name )
	{
		return _bufer.getString( name.toString(), DefaultValues.instance().getString( name ) );
	}
	
	public void setLong( LongValue name, Long value )
	{
		// Longs are kept as decimal strings; getLong parses them back, or parses the default,
		// which is 0 for both timestamps.
		_settingsMngImp.setString( name.toString(), value.toString() );
		_bufer.setString(name.toString(), value.toString());
	}
	
	public Long getLong( LongValue name )
	{
		String value = _bufer.getString(name.toString(), null);
		return ( value != null ) ? Long.parseLong(value) : DefaultValues.instance().getLong(name);
	}
	
	public void setBool( BoolValue name, Boolean value )
	{
		// Booleans are kept as 1 or 0 in the int table, and getBool treats only 1 as true.
		_settingsMngImp.setInt( name.toString(), ((value)?1:0) );
		_bufer.setInt(name.toString(), ((value)?1:0));
	}
	
	public Boolean getBool( BoolValue name )
	{
		Integer value = _bufer.getInt(name.toString(), null);
		return ( value != null ) ? ( (value == 1) ? true : false) : DefaultValues.instance().getBool(name);
	}
	
	public void eraseAllData()
	{
		_settingsMngImp.eraseAllData();
		_bufer.eraseAllData();
	}
	
	public void dispose()
	{
		_settingsMngImp.dispose();
		_settingsMngImp = null;
		
		// Clearing the singleton makes the next instance() call build a new manager and run the
		// version check again.
		_settingsMng = null;
		
		_bufer.dispose();
		_bufer = null;
	}
	
	public void saveObject( ISerializable obj )
	{
		// The object's values are merged into both buffer and store; keys it does not return keep
		// their old values.
		ValuesContainer newData = obj.getData( null, "" );
		_bufer.setData( newData );
		_settingsMngImp.setData( newData );
	}
	
	public Boolean restoreObject( ISerializable obj )
	{
		Boolean curResult = false;
		
		try
		{
			// Reads only from the buffer; a thrown exception is printed and reported as false.
			curResult = obj.restoreObject( _bufer, "" );
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
		
		return curResult;
	}
}
