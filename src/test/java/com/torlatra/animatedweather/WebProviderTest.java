package com.torlatra.animatedweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.WebStatus;
import com.torlatra.animatedweather.services.UpdateService;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.StringValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Weather update, city search and the update service against the weather server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebProviderTest
{
	private static Process server;
	private static int port;
	
	@BeforeClass
	public static void startServer() throws Exception
	{
		port = freePort();
		server = new ProcessBuilder( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java",
				"stubs/weather-server/WeatherServer.java", String.valueOf( port ), "stubs/weather-server/data" )
				.redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.INHERIT ).start();
		for ( int i = 0; i < 600; ++i )
		{
			try ( Socket socket = new Socket( "localhost", port ) )
			{
				return;
			}
			catch ( IOException e )
			{
				Thread.sleep( 100 );
			}
		}
		throw new IllegalStateException( "weather server did not start" );
	}
	
	@AfterClass
	public static void stopServer()
	{
		server.destroy();
	}
	
	@Before
	public void setUp()
	{
		// The settings, the stored week and the last search are static: start each test afresh.
		SettingsMng.instance().dispose();
		LocalDataMng.loadWeather();
		LocalDataMng.setCityList( null );
		LocalDataMng.InputCityName = "";
		settings().setString( StringValue.ServerUrl, "http://localhost:" + port + "/" );
		settings().setBool( BoolValue.IsF, false );
		settings().setBool( BoolValue.IsAutolocation, false );
		settings().setString( StringValue.CityId, "oslo" );
	}
	
	@Test
	public void updateByCityIdStoresFiveDaysNameAndProvider() throws Exception
	{
		settings().setInt( IntValue.ProviderId, 1 );
		final WebStatus[] statusInOnDone = new WebStatus[ 1 ];
		
		Thread thread = WebProvider.updateWeather( new Runnable() {
			public void run() {
				statusInOnDone[ 0 ] = WebProvider.getLastWeatherStatus();
			}
		});
		assertEquals( WebStatus.UPDATING_WEATHER, WebProvider.getLastWeatherStatus() );
		thread.join( 20000 );
		
		assertEquals( WebStatus.WEATHER_UPDATED, WebProvider.getLastWeatherStatus() );
		assertEquals( WebStatus.WEATHER_UPDATED, statusInOnDone[ 0 ] );
		assertEquals( "Oslo", settings().getString( StringValue.CityName ) );
		
		WeatherWeek week = LocalDataMng.getWeather();
		assertEquals( 1, week.getProviderId() );
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
		Calendar day = Calendar.getInstance();
		for ( int i = 0; i < 5; ++i )
		{
			assertEquals( format.format( day.getTime() ), format.format( week.getDay( i ).date ) );
			day.add( Calendar.DAY_OF_MONTH, 1 );
		}
		assertEquals( -3, week.getDay( 0 ).morning.getTemperche() );
		assertEquals( "08:50", week.getDay( 0 ).morning.getSunrise() );
		assertEquals( 1013, week.getDay( 4 ).night.pressure );
	}
	
	@Test
	public void autolocationUsesLastKnownLocationOrSaysItHasNone() throws Exception
	{
		assertEquals( WebStatus.WEATHER_UPDATED, update() );
		WeatherWeek stored = LocalDataMng.getWeather();
		settings().setBool( BoolValue.IsAutolocation, true );
		
		assertEquals( WebStatus.LOCATION_NOT_FOUND, update() );
		assertSame( stored, LocalDataMng.getWeather() );
		assertEquals( "Oslo", settings().getString( StringValue.CityName ) );
		
		// Only GPS knows a place: near Boston.
		Location location = new Location( LocationManager.GPS_PROVIDER );
		location.setLatitude( 42.0 );
		location.setLongitude( -70.5 );
		LocationManager locationManager = (LocationManager)WeatherApplication.getAppContext().getSystemService( Context.LOCATION_SERVICE );
		shadowOf( locationManager ).setLastKnownLocation( LocationManager.GPS_PROVIDER, location );
		
		assertEquals( WebStatus.WEATHER_UPDATED, update() );
		assertEquals( "Boston", settings().getString( StringValue.CityName ) );
		assertEquals( 2, LocalDataMng.getWeather().getDay( 0 ).morning.getTemperche() );
	}
	
	@Test
	public void searchListsCitiesAndPickingOneMakesItTheUpdateCity() throws Exception
	{
		ActivityController<SearchCityActivity> controller = Robolectric.buildActivity( SearchCityActivity.class ).setup();
		SearchCityActivity activity = controller.get();
		ListView list = (ListView)activity.findViewById( R.id.TxtList );
		
		activity.findViewById( R.id.BtnSearch ).performClick();
		assertEquals( activity.getString( R.string.select_city_eng ), ShadowToast.getTextOfLatestToast() );
		assertNull( LocalDataMng.getCityList() );
		
		((EditText)activity.findViewById( R.id.TxtCity )).setText( "os" );
		activity.findViewById( R.id.BtnSearch ).performClick();
		for ( int i = 0; i < 400 && list.getAdapter().getCount() == 0; ++i )
		{
			Thread.sleep( 50 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		assertEquals( 2, list.getAdapter().getCount() );
		assertEquals( "Oslo", list.getAdapter().getItem( 0 ) );
		assertEquals( "Boston", list.getAdapter().getItem( 1 ) );
		
		settings().setBool( BoolValue.IsAutolocation, true );
		shadowOf( list ).performItemClick( 1 );
		assertTrue( activity.isFinishing() );
		assertEquals( "boston", settings().getString( StringValue.CityId ) );
		assertEquals( "Boston", settings().getString( StringValue.CityName ) );
		assertFalse( settings().getBool( BoolValue.IsAutolocation ) );
		assertEquals( WebStatus.WEATHER_UPDATED, update() );
		assertEquals( 2, LocalDataMng.getWeather().getDay( 0 ).morning.getTemperche() );
		
		activity = Robolectric.buildActivity( SearchCityActivity.class ).setup().get();
		activity.findViewById( R.id.buttonAutolocation ).performClick();
		assertTrue( activity.isFinishing() );
		assertTrue( settings().getBool( BoolValue.IsAutolocation ) );
		assertEquals( "", settings().getString( StringValue.CityId ) );
	}
	
	@Test
	public void unknownCityOrStoppedServerKeepsStoredWeather() throws Exception
	{
		assertEquals( WebStatus.WEATHER_UPDATED, update() );
		WeatherWeek stored = LocalDataMng.getWeather();
		
		settings().setString( StringValue.CityId, "paris" );
		assertEquals( WebStatus.CITY_NOT_FOUND, update() );
		assertSame( stored, LocalDataMng.getWeather() );
		
		settings().setString( StringValue.CityId, "oslo" );
		settings().setString( StringValue.ServerUrl, "http://localhost:" + freePort() + "/" );
		assertEquals( WebStatus.ERROR_CONNECTING, update() );
		assertSame( stored, LocalDataMng.getWeather() );
	}
	
	@Test
	public void updatePeriodSchedulesTheUpdateServiceWhichUpdates() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf( (AlarmManager)WeatherApplication.getAppContext().getSystemService( Context.ALARM_SERVICE ) );
		
		// Licence state 0 raises a period under 360 minutes to 360.
		LocalDataMng.setUpdatePeriod( 180 );
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals( 1, scheduled.size() );
		assertEquals( 360 * 60 * 1000L, scheduled.get( 0 ).interval );
		assertEquals( UpdateService.class.getName(), shadowOf( scheduled.get( 0 ).operation ).getSavedIntent().getComponent().getClassName() );
		
		ServiceController<UpdateService> service = Robolectric.buildService( UpdateService.class ).create().startCommand( 0, 7 );
		assertEquals( WebStatus.UPDATING_WEATHER, WebProvider.getLastWeatherStatus() );
		for ( int i = 0; i < 400 && ( !shadowOf( service.get() ).isStoppedBySelf() || WebProvider.getLastWeatherStatus() == WebStatus.UPDATING_WEATHER ); ++i )
			Thread.sleep( 50 );
		assertEquals( WebStatus.WEATHER_UPDATED, WebProvider.getLastWeatherStatus() );
		assertEquals( "Oslo", settings().getString( StringValue.CityName ) );
		
		LocalDataMng.setUpdatePeriod( 0 );
		assertTrue( alarms.getScheduledAlarms().isEmpty() );
	}
	
	private static SettingsMng settings()
	{
		return SettingsMng.instance();
	}
	
	private static WebStatus update() throws InterruptedException
	{
		WebProvider.updateWeather( null ).join( 20000 );
		return WebProvider.getLastWeatherStatus();
	}
	
	private static int freePort() throws IOException
	{
		try ( ServerSocket socket = new ServerSocket( 0 ) )
		{
			return socket.getLocalPort();
		}
	}
}
