package com.torlatra.animatedweather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torlatra.animatedweather.data.GeneralCityList;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.enums.WebStatus;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.StringValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Talks to the weather server at the ServerUrl setting: fetches the week for the chosen city or
 * the last known location, and searches cities by name.
 */
public class WebProvider
{
	private static final int TIMEOUT_MS = 15000;
	
	private static volatile WebStatus _lastWeatherStatus = WebStatus.NONE;
	
	public static WebStatus getLastWeatherStatus()
	{
		return _lastWeatherStatus;
	}
	
	/**
	 * The status reads UPDATING_WEATHER from this call until the thread ends; then it tells how the
	 * update ended, and after that onDone (may be null) runs on the same thread.
	 */
	public static Thread updateWeather( final Runnable onDone )
	{
		_lastWeatherStatus = WebStatus.UPDATING_WEATHER;
		
		Thread thread = new Thread( new Runnable() {
			@Override
			public void run() {
				_lastWeatherStatus = loadWeather();
				if ( onDone != null )
					onDone.run();
			}
		}, "WebProviderUpdate" );
		thread.start();
		return thread;
	}
	
	/**
	 * Cities whose name contains the given text; an empty list when none does, null when the
	 * server could not be asked or its answer not read.
	 */
	public static GeneralCityList searchCity( String name )
	{
		try
		{
			String answer = get( getServer() + "search?name=" + URLEncoder.encode( name, "UTF-8" ) );
			if ( answer == null )
				return null;
			
			JSONArray cities = new JSONArray( answer );
			GeneralCityList list = new GeneralCityList();
			for ( int i = 0; i < cities.length(); ++i )
			{
				JSONObject city = cities.getJSONObject( i );
				list.add( city.getString( "id" ), city.getString( "name" ) );
			}
			return list;
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * With IsAutolocation the last known location (network first, then GPS) picks the city,
	 * else the CityId setting. The stored weather changes only when a full answer arrives.
	 */
	private static WebStatus loadWeather()
	{
		String place;
		try
		{
			if ( SettingsMng.instance().getBool( BoolValue.IsAutolocation ) )
			{
				Location location = getLastLocation();
				if ( location == null )
					return WebStatus.LOCATION_NOT_FOUND;
				place = "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
			}
			else
			{
				place = "city=" + URLEncoder.encode( SettingsMng.instance().getString( StringValue.CityId ), "UTF-8" );
			}
			
			String answer = get( getServer() + "weather?provider=" + SettingsMng.instance().getInt( IntValue.ProviderId ) + "&" + place );
			if ( answer == null )
				return WebStatus.CITY_NOT_FOUND;
			
			JSONObject json = new JSONObject( answer );
			WeatherWeek week = parseWeek( json );
			LocalDataMng.setWeather( week );
			// setWeather refuses a week whose day 0 or day 1 has no temperature.
			if ( LocalDataMng.getWeather() != week )
				return WebStatus.ERROR_CONNECTING;
			SettingsMng.instance().setString( StringValue.CityName, json.getString( "city" ) );
			return WebStatus.WEATHER_UPDATED;
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
		catch ( ParseException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalArgumentException e )
		{
			// an unknown cloud or precipitation name
			e.printStackTrace();
		}
		return WebStatus.ERROR_CONNECTING;
	}
	
	private static Location getLastLocation()
	{
		LocationManager locationManager = (LocationManager)WeatherApplication.getAppContext().getSystemService( Context.LOCATION_SERVICE );
		
		Location location = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
		if ( location == null )
			location = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		return location;
	}
	
	private static String getServer()
	{
		return SettingsMng.instance().getString( StringValue.ServerUrl );
	}
	
	/**
	 * The answer's body; null when the server answers 404, an IOException for any other failure.
	 */
	private static String get( String url ) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL( url ).openConnection();
		try
		{
			connection.setConnectTimeout( TIMEOUT_MS );
			connection.setReadTimeout( TIMEOUT_MS );
			
			int code = connection.getResponseCode();
			if ( code == HttpURLConnection.HTTP_NOT_FOUND )
				return null;
			if ( code != HttpURLConnection.HTTP_OK )
				throw new IOException( "HTTP " + code + " from " + url );
			
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[ 4096 ];
			int count;
			while ( ( count = in.read( buffer ) ) != -1 )
				body.write( buffer, 0, count );
			in.close();
			return body.toString( "UTF-8" );
		}
		finally
		{
			connection.disconnect();
		}
	}
	
	private static WeatherWeek parseWeek( JSONObject json ) throws JSONException, ParseException
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
		WeatherWeek week = new WeatherWeek();
		week.setProviderId( json.getInt( "provider" ) );
		
		JSONArray days = json.getJSONArray( "days" );
		for ( int i = 0; i < days.length() && i < WeatherWeek.DAYS; ++i )
		{
			JSONObject dayJson = days.getJSONObject( i );
			WeatherDay day = new WeatherDay();
			
			day.date = dateFormat.parse( dayJson.getString( "date" ) );
			day.sunrise = dayJson.optString( "sunrise", "" );
			day.sunset = dayJson.optString( "sunset", "" );
			day.morning = parseCard( dayJson.optJSONObject( "morning" ), day, true );
			day.day = parseCard( dayJson.optJSONObject( "day" ), day, true );
			day.evening = parseCard( dayJson.optJSONObject( "evening" ), day, false );
			day.night = parseCard( dayJson.optJSONObject( "night" ), day, false );
			
			week.setDay( i, day );
		}
		return week;
	}
	
	/**
	 * A missing number reads as VALUE_NONE, a missing cloud or precipitation as none.
	 */
	private static WeatherCard parseCard( JSONObject json, WeatherDay parent, boolean isDay )
	{
		if ( json == null )
			return null;
		
		WeatherCard card = new WeatherCard();
		card.parent = parent;
		card.isDay = isDay;
		if ( json.has( "t" ) )
			card.setTemperche( (float)json.optDouble( "t" ) );
		card.cloudType = CloudType.valueOf( json.optString( "cloud", CloudType.none.name() ) );
		card.precipitationType = PrecipitationType.valueOf( json.optString( "precipitation", PrecipitationType.none.name() ) );
		card.isLighting = json.optBoolean( "lightning", false );
		card.description = json.optString( "description", "" );
		card.windDirection = json.optString( "windDirection", "" );
		card.windStrong = json.optInt( "wind", WeatherCard.VALUE_NONE );
		card.humidity = json.optInt( "humidity", WeatherCard.VALUE_NONE );
		card.pressure = json.optInt( "pressure", WeatherCard.VALUE_NONE );
		card.uvIndex = json.optInt( "uv", WeatherCard.VALUE_NONE );
		return card;
	}
}
