/*
 * Holds a forecast of five days together with the provider id and creation time, and fills itself
 * either with random weather or from saved settings values. getData and restoreObject mirror each
 * other. Both use the same key scheme: "<prefix>Week." for the week, then "dayN." for each day,
 * then the part name for each card. Both also walk days and PARTS in the same order, so a change
 * to either must be made in both. The days array, providerId and dateOfCreate are the shared
 * state.
 */
package com.torlatra.animatedweather.data;

import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.settings.ISerializable;
import com.torlatra.animatedweather.settings.ValuesContainer;

import java.util.Calendar;
import java.util.Date;

/**
 * A five-day forecast with its provider id and creation time. It saves itself as settings values
 * under "<prefix>Week." and restores itself from them.
 */
public class WeatherWeek implements ISerializable
{
	/**
	 * Sets the size of days and the count of both loops, so keys run from day0 to day4.
	 */
	public static final int DAYS = 5;
	
	/**
	 * These are key names, and their order matches the card order morning, day, evening, night.
	 * Renaming an entry makes earlier saved cards read back as absent.
	 */
	private static final String[] PARTS = { "morning", "day", "evening", "night" };
	/**
	 * Indexed by CloudType ordinal, so it must keep the enum's four values in order.
	 */
	private static final String[] CLOUD_TEXT = { "Clear", "Light clouds", "Cloudy", "Overcast" };
	/**
	 * Indexed by PrecipitationType ordinal (seven values). For example, a medium cloud card with
	 * rain_low and lightning gets "Cloudy, light rain, thunderstorm".
	 */
	private static final String[] PRECIPITATION_TEXT = { "", ", light rain", ", rain", ", heavy rain", ", light snow", ", heavy snow", ", sleet" };
	private static final String[] WIND_DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
	
	public Date dateOfCreate = null;
	
	/**
	 * Stays -1 until it is set, randomised or restored. restoreObject also falls back to -1 when
	 * the key is missing.
	 */
	private int providerId = -1;
	private WeatherDay[] days = new WeatherDay[ DAYS ];
	
	public WeatherWeek()
	{
	}
	
	public WeatherDay getDay( int index )
	{
		// The index must be 0..4, and the slot it returns may be null.
		return days[ index ];
	}
	
	public void setDay( int index, WeatherDay day )
	{
		days[ index ] = day;
	}
	
	public int getProviderId()
	{
		return providerId;
	}
	
	public void setProviderId( int id )
	{
		providerId = id;
	}
	
	/**
	 * Fills the week with random weather from today on: every day and card is set, with random
	 * clouds, precipitation, lightning, temperatures, wind, humidity, pressure, UV, sunrise and sunset.
	 */
	public void Random()
	{
		java.util.Random rnd = new java.util.Random();
		
		Calendar calendar = Calendar.getInstance();
		// Cut to midnight so each day's date is the start of that day. Adding DAY_OF_MONTH then
		// carries across month ends.
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );
		
		for ( int i = 0; i < DAYS; ++i )
		{
			WeatherDay day = new WeatherDay();
			day.date = calendar.getTime();
			// Sunrise falls between 05:00 and 08:59, and sunset between 16:00 and 21:59.
			day.sunrise = String.format( "%02d:%02d", 5 + rnd.nextInt( 4 ), rnd.nextInt( 60 ) );
			day.sunset = String.format( "%02d:%02d", 16 + rnd.nextInt( 6 ), rnd.nextInt( 60 ) );
			
			// The base runs from -15 to 25 °C, and each part is offset from it. For example, with
			// a base of 10 the day card gets 13 plus the -2..+2 noise from randomCard, so 11..15.
			int base = rnd.nextInt( 41 ) - 15;
			day.morning = randomCard( rnd, day, true, base - 3 );
			day.day = randomCard( rnd, day, true, base + 3 );
			day.evening = randomCard( rnd, day, false, base );
			day.night = randomCard( rnd, day, false, base - 5 );
			
			days[ i ] = day;
			calendar.add( Calendar.DAY_OF_MONTH, 1 );
		}
		
		// One of the ids 0..3.
		providerId = rnd.nextInt( 4 );
		dateOfCreate = new Date();
	}
	
	private WeatherCard randomCard( java.util.Random rnd, WeatherDay parent, boolean isDay, int temperche )
	{
		WeatherCard card = new WeatherCard();
		
		card.parent = parent;
		card.isDay = isDay;
		card.cloudType = CloudType.values()[ rnd.nextInt( CloudType.values().length ) ];
		card.precipitationType = PrecipitationType.values()[ rnd.nextInt( PrecipitationType.values().length ) ];
		card.isLighting = rnd.nextInt( 5 ) == 0;
		// The value is given in Celsius, whatever unit the IsF setting selects.
		card.setTemperche( temperche + rnd.nextInt( 5 ) - 2 );
		card.description = CLOUD_TEXT[ card.cloudType.ordinal() ] + PRECIPITATION_TEXT[ card.precipitationType.ordinal() ] + ( card.isLighting ? ", thunderstorm" : "" );
		card.windDirection = WIND_DIRECTIONS[ rnd.nextInt( WIND_DIRECTIONS.length ) ];
		card.windStrong = rnd.nextInt( 16 );
		card.humidity = 30 + rnd.nextInt( 71 );
		card.pressure = 980 + rnd.nextInt( 61 );
		// Night cards always get a UV index of 0.
		card.uvIndex = isDay ? rnd.nextInt( 11 ) : 0;
		
		return card;
	}
	
	/**
	 * Writes every day and card. A missing day or card is written as absent, so that values an
	 * earlier week left under the same keys are not read back.
	 */
	@Override
	public ValuesContainer getData( ValuesContainer data, String prefix )
	{
		// A null container is replaced by a new one, so callers must use the returned container.
		if ( data == null )
			data = new ValuesContainer();
		
		String key = prefix + "Week.";
		
		// The time is written as milliseconds in text. restoreObject reads this key first and
		// gives up when it yields null.
		data.setString( key + "dateOfCreate", ( dateOfCreate != null ) ? String.valueOf( dateOfCreate.getTime() ) : null );
		data.setInt( key + "provider", providerId );
		
		for ( int i = 0; i < DAYS; ++i )
		{
			String dayKey = key + "day" + i + ".";
			WeatherDay day = days[ i ];
			
			data.setBool( dayKey + "exists", day != null );
			if ( day == null )
				continue;
			
			data.setString( dayKey + "date", ( day.date != null ) ? String.valueOf( day.date.getTime() ) : null );
			data.setString( dayKey + "sunrise", day.sunrise );
			data.setString( dayKey + "sunset", day.sunset );
			
			WeatherCard[] cards = { day.morning, day.day, day.evening, day.night };
			for ( int j = 0; j < PARTS.length; ++j )
			{
				String cardKey = dayKey + PARTS[ j ] + ".";
				WeatherCard card = cards[ j ];
				
				data.setBool( cardKey + "exists", card != null );
				if ( card == null )
					continue;
				
				// The raw Celsius field is saved rather than getTemperche. That getter rounds and
				// converts by the IsF setting, which would change the stored value when the unit
				// changes.
				data.setFloat( cardKey + "t", card.temperche );
				// Saved by enum name and restored with valueOf, so renaming a constant makes
				// valueOf throw IllegalArgumentException on older data.
				data.setString( cardKey + "cloud", card.cloudType.name() );
				data.setString( cardKey + "precipitation", card.precipitationType.name() );
				data.setBool( cardKey + "lightning", card.isLighting );
				data.setBool( cardKey + "isDay", card.isDay );
				data.setString( cardKey + "description", card.description );
				data.setString( cardKey + "windDirection", card.windDirection );
				data.setInt( cardKey + "wind", card.windStrong );
				data.setInt( cardKey + "humidity", card.humidity );
				data.setInt( cardKey + "pressure", card.pressure );
				data.setInt( cardKey + "uv", card.uvIndex );
			}
		}
		
		return data;
	}
	
	/**
	 * False when no week was saved under the prefix. Cards get their day as parent.
	 */
	@Override
	public Boolean restoreObject( ValuesContainer data, String prefix )
	{
		String key = prefix + "Week.";
		
		// When the key is missing, the method returns false and leaves every field of this week
		// unchanged.
		String created = data.getString( key + "dateOfCreate", null );
		if ( created == null )
			return false;
		
		// A value that is not numeric throws NumberFormatException from here.
		dateOfCreate = new Date( Long.parseLong( created ) );
		providerId = data.getInt( key + "provider", -1 );
		
		for ( int i = 0; i < DAYS; ++i )
		{
			String dayKey = key + "day" + i + ".";
			
			// The slot is cleared first, so a day marked absent does not keep this object's
			// previous day.
			days[ i ] = null;
			if ( !data.getBool( dayKey + "exists", false ) )
				continue;
			
			WeatherDay day = new WeatherDay();
			String date = data.getString( dayKey + "date", null );
			day.date = ( date != null ) ? new Date( Long.parseLong( date ) ) : null;
			day.sunrise = data.getString( dayKey + "sunrise", "" );
			day.sunset = data.getString( dayKey + "sunset", "" );
			
			WeatherCard[] cards = new WeatherCard[ PARTS.length ];
			for ( int j = 0; j < PARTS.length; ++j )
			{
				String cardKey = dayKey + PARTS[ j ] + ".";
				
				if ( !data.getBool( cardKey + "exists", false ) )
					continue;
				
				WeatherCard card = new WeatherCard();
				card.parent = day;
				// VALUE_NONE is widened to float here, which still equals VALUE_NONE in
				// WeatherCard's comparison.
				card.temperche = data.getFloat( cardKey + "t", (float)WeatherCard.VALUE_NONE );
				card.cloudType = CloudType.valueOf( data.getString( cardKey + "cloud", CloudType.none.name() ) );
				card.precipitationType = PrecipitationType.valueOf( data.getString( cardKey + "precipitation", PrecipitationType.none.name() ) );
				card.isLighting = data.getBool( cardKey + "lightning", false );
				card.isDay = data.getBool( cardKey + "isDay", true );
				card.description = data.getString( cardKey + "description", "" );
				card.windDirection = data.getString( cardKey + "windDirection", "" );
				card.windStrong = data.getInt( cardKey + "wind", WeatherCard.VALUE_NONE );
				card.humidity = data.getInt( cardKey + "humidity", WeatherCard.VALUE_NONE );
				card.pressure = data.getInt( cardKey + "pressure", WeatherCard.VALUE_NONE );
				card.uvIndex = data.getInt( cardKey + "uv", WeatherCard.VALUE_NONE );
				cards[ j ] = card;
			}
			
			// A part whose card was marked absent stays null here.
			day.morning = cards[ 0 ];
			day.day = cards[ 1 ];
			day.evening = cards[ 2 ];
			day.night = cards[ 3 ];
			days[ i ] = day;
		}
		
		return true;
	}
}
