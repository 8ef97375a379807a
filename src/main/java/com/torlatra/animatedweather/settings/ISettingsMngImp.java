package com.torlatra.animatedweather.settings;

/**
 * A settings store: typed values by name, bulk read and merge, erase and release.
 */
public interface ISettingsMngImp
{
	public void setInt( String name, Integer value );
	public Integer getInt( String name, Integer defaultValue );
	
	public void setFloat( String name, Float value );
	public Float getFloat( String name, Float defaultValue );
	
	public void setString( String name, String value );
	public String getString( String name, String defaultValue );
	
	public void delInt( String name );
	public void delFloat( String name );
	public void delString( String name );
	
	public void eraseAllData();
	public void dispose();
	
	/**
	 * Merges the given values into the store.
	 */
	public void setData( ValuesContainer values );
	
	/**
	 * All stored values.
	 */
	public ValuesContainer getData();
}
