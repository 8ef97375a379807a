package com.torlatra.animatedweather.data;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;

/**
 * The weather of one part of a day. The temperature is kept in Celsius and answered in the unit
 * the IsF setting asks for. VALUE_NONE marks a value the provider did not give.
 */
public class WeatherCard implements Cloneable
{
	public static final int VALUE_NONE = Integer.MIN_VALUE;
	
	public CloudType cloudType = CloudType.none;
	public PrecipitationType precipitationType = PrecipitationType.none;
	public boolean isLighting = false;
	public boolean isDay = true;
	public String description = "";
	public WeatherDay parent = null;
	
	public String windDirection = "";
	// wind speed in m/s
	public int windStrong = VALUE_NONE;
	public int humidity = VALUE_NONE;
	public int pressure = VALUE_NONE;
	public int uvIndex = VALUE_NONE;
	
	// Celsius, kept unrounded so that a value set in Fahrenheit reads back unchanged
	float temperche = VALUE_NONE;
	
	public WeatherCard()
	{
	}
	
	/**
	 * Sets the temperature in Celsius.
	 */
	public void setTemperche( float celsius )
	{
		temperche = celsius;
	}
	
	/**
	 * Sets the temperature in Fahrenheit.
	 */
	public void setTempercheF( int fahrenheit )
	{
		temperche = ( fahrenheit == VALUE_NONE ) ? VALUE_NONE : ( fahrenheit - 32 ) * 5.0f / 9.0f;
	}
	
	/**
	 * The temperature rounded in the unit of the IsF setting; VALUE_NONE when unknown.
	 */
	public int getTemperche()
	{
		if ( temperche == VALUE_NONE )
			return VALUE_NONE;
		
		if ( SettingsMng.instance().getBool( BoolValue.IsF ) )
			return Math.round( temperche * 9.0f / 5.0f + 32.0f );
		
		return Math.round( temperche );
	}
	
	public String getTempercheEd()
	{
		return ResourceManager.getText( SettingsMng.instance().getBool( BoolValue.IsF ) ? R.string.F : R.string.C );
	}
	
	public String getWind()
	{
		return ( windStrong == VALUE_NONE ) ? "" : String.valueOf( windStrong );
	}
	
	public String getWindEd()
	{
		return "m/s";
	}
	
	public String getSunrise()
	{
		return ( parent != null && parent.sunrise != null ) ? parent.sunrise : "";
	}
	
	public String getSunset()
	{
		return ( parent != null && parent.sunset != null ) ? parent.sunset : "";
	}
	
	/**
	 * A copy of every value; the copy keeps the same parent day.
	 */
	@Override
	public WeatherCard clone()
	{
		try
		{
			return (WeatherCard)super.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			throw new AssertionError( e );
		}
	}
}
