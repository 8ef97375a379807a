package com.torlatra.animatedweather.data;

import java.util.Date;

/**
 * One forecast day: four cards (any may be null), the date, and sunrise and sunset as text.
 */
public class WeatherDay implements Cloneable
{
	public WeatherCard morning = null;
	public WeatherCard day = null;
	public WeatherCard evening = null;
	public WeatherCard night = null;
	
	public Date date = null;
	public String sunrise = "";
	public String sunset = "";
	
	public WeatherDay()
	{
	}
	
	/**
	 * A deep copy: the cards are copied too and point to the copy as their parent.
	 */
	@Override
	public WeatherDay clone()
	{
		WeatherDay copy;
		try
		{
			copy = (WeatherDay)super.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			throw new AssertionError( e );
		}
		
		copy.date = ( date != null ) ? (Date)date.clone() : null;
		copy.morning = copyCard( morning, copy );
		copy.day = copyCard( day, copy );
		copy.evening = copyCard( evening, copy );
		copy.night = copyCard( night, copy );
		
		return copy;
	}
	
	private WeatherCard copyCard( WeatherCard card, WeatherDay newParent )
	{
		if ( card == null )
			return null;
		
		WeatherCard copy = card.clone();
		if ( copy.parent == this )
			copy.parent = newParent;
		return copy;
	}
}
