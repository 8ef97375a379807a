package com.torlatra.animatedweather.data;

import java.util.ArrayList;

/**
 * Cities found by a search: ids and names in the order the server gave them.
 */
public class GeneralCityList
{
	private ArrayList<String> _ids = new ArrayList<String>();
	private ArrayList<String> _names = new ArrayList<String>();
	
	public void add( String id, String name )
	{
		_ids.add( id );
		_names.add( name );
	}
	
	public int size()
	{
		return _ids.size();
	}
	
	public String getId( int index )
	{
		return _ids.get( index );
	}
	
	public String getName( int index )
	{
		return _names.get( index );
	}
	
	public ArrayList<String> getNames()
	{
		return _names;
	}
}
