package com.torlatra.animatedweather.widget;

import com.torlatra.animatedweather.settings.ISerializable;
import com.torlatra.animatedweather.settings.ValuesContainer;

/**
 * Settings of one home-screen widget, kept under "<prefix>Widget.<id>.". A new instance is
 * disabled and opens this app ("" as Activity), so saving it resets the widget.
 */
public class WidgetInfo implements ISerializable
{
	public boolean IsEnabled = false;
	// full class name of the activity the 4x2's upper half opens; "" for this app
	public String Activity = "";
	
	private int _id;
	
	public WidgetInfo( int id )
	{
		_id = id;
	}
	
	public int GetId()
	{
		return _id;
	}
	
	private String getKey( String prefix )
	{
		return prefix + "Widget." + _id + ".";
	}
	
	@Override
	public ValuesContainer getData( ValuesContainer data, String prefix )
	{
		if ( data == null )
			data = new ValuesContainer();
		
		data.setBool( getKey( prefix ) + "IsEnabled", IsEnabled );
		data.setString( getKey( prefix ) + "Activity", Activity );
		
		return data;
	}
	
	/**
	 * False when nothing was saved for this id; the fields then keep their values.
	 */
	@Override
	public Boolean restoreObject( ValuesContainer data, String prefix )
	{
		String key = getKey( prefix );
		
		// booleans are ints in the container; no int under the key means nothing was saved
		if ( data.getInt( key + "IsEnabled", null ) == null )
			return false;
		
		IsEnabled = data.getBool( key + "IsEnabled", false );
		Activity = data.getString( key + "Activity", "" );
		
		return true;
	}
}
