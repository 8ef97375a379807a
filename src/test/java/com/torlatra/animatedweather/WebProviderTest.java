/*
 * Runs WebProvider's weather update against a real local weather server process, started once for
 * the class. It checks the stored week, city name and status for a known city, for autolocation,
 * for an unknown city and for a port with nothing listening. It also checks the update service
 * that LocalDataMng.setUpdatePeriod schedules. updateWeather returns its worker thread, which the
 * tests join with a 20 s limit before reading getLastWeatherStatus. Settings, the stored week and
 * the last city search are static, so setUp resets them and points ServerUrl at this class's
 * server before each test.
 */
package com.torlatra.animatedweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Weather update and the update service against the weather server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebProviderTest
{
	/**
	 * Shared by all tests: created in startServer and destroyed in stopServer.
	 */
	private static Process server;
	private static int port;
	
	@BeforeClass
	public static void startServer() throws Exception
	{
		port = TestSupport.freePort();
		server = TestSupport.startWeatherServer( port );
	}
	
	@AfterClass
	public static void stopServer()
	{
		// Unlike Start, this does not wait for the process to exit.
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
		// Fixed before each test so that one test's setting cannot change the temperatures another
		// reads.
		settings().setBool( BoolValue.IsF, false );
		settings().setBool( BoolValue.IsAutolocation, false );
		settings().setString( StringValue.CityId, "oslo" );
	}
	
	@Test
	public void updateByCityIdStoresFiveDaysNameAndProvider() throws Exception
	{
		settings().setInt( IntValue.ProviderId, 1 );
		// An array so the anonymous Runnable can record the status it sees; this checks that the
		// status is already final when the callback runs.
		final WebStatus[] statusInOnDone = new WebStatus[ 1 ];
		
		Thread thread = WebProvider.updateWeather( new Runnable() {
			public void run() {
				statusInOnDone[ 0 ] = WebProvider.getLastWeatherStatus();
			}
		});
		// Waits at most 20 s; a stuck update then fails on the status asserts instead of hanging.
		thread.join( 20000 );
		
		assertEquals( WebStatus.WEATHER_UPDATED, WebProvider.getLastWeatherStatus() );
		assertEquals( WebStatus.WEATHER_UPDATED, statusInOnDone[ 0 ] );
		assertEquals( "Oslo", settings().getString( StringValue.CityName ) );
		
		WeatherWeek week = LocalDataMng.getWeather();
		// The ProviderId set in settings is stamped onto the stored week.
		assertEquals( 1, week.getProviderId() );
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
		Calendar day = Calendar.getInstance();
		// Day i must fall i days after today; comparing as yyyy-MM-dd ignores the time of day.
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
		// A first good update stores a week, so the later failures can be shown to leave it in
		// place.
		assertEquals( WebStatus.WEATHER_UPDATED, update() );
		WeatherWeek stored = LocalDataMng.getWeather();
		settings().setBool( BoolValue.IsAutolocation, true );
		
		// Autolocation with no last known location fails, and neither the stored week nor the city
		// name changes.
		assertEquals( WebStatus.LOCATION_NOT_FOUND, update() );
		assertSame( stored, LocalDataMng.getWeather() );
		assertEquals( "Oslo", settings().getString( StringValue.CityName ) );
		
		// Only GPS knows a place: near Boston.
		Location location = new Location( LocationManager.GPS_PROVIDER );
		location.setLatitude( 42.0 );
		location.setLongitude( -70.5 );
		LocationManager locationManager = (LocationManager)WeatherApplication.getAppContext().getSystemService( Context.LOCATION_SERVICE );
		// Setting a last location for the GPS provider alone is enough for the update to find a
		// place.
		shadowOf( locationManager ).setLastKnownLocation( LocationManager.GPS_PROVIDER, location );
		
		assertEquals( WebStatus.WEATHER_UPDATED, update() );
		assertEquals( "Boston", settings().getString( StringValue.CityName ) );
		// The value differs from Oslo's -3, which shows that the new week came for the new place.
		assertEquals( 2, LocalDataMng.getWeather().getDay( 0 ).morning.getTemperche() );
	}
	
	@Test
	public void unknownCityOrStoppedServerKeepsStoredWeather() throws Exception
	{
		assertEquals( WebStatus.WEATHER_UPDATED, update() );
		WeatherWeek stored = LocalDataMng.getWeather();
		
		// An id the server does not know gives CITY_NOT_FOUND; assertSame proves the very same
		// week object is kept.
		settings().setString( StringValue.CityId, "paris" );
		assertEquals( WebStatus.CITY_NOT_FOUND, update() );
		assertSame( stored, LocalDataMng.getWeather() );
		
		settings().setString( StringValue.CityId, "oslo" );
		// A port that freePort has just released has nothing listening, so connecting fails.
		settings().setString( StringValue.ServerUrl, "http://localhost:" + TestSupport.freePort() + "/" );
		assertEquals( WebStatus.ERROR_CONNECTING, update() );
		assertSame( stored, LocalDataMng.getWeather() );
	}
	
	@Test
	public void updatePeriodSchedulesTheUpdateServiceWhichUpdates() throws Exception
	{
		// The alarm shadow records scheduled alarms so their period and target can be read back.
		ShadowAlarmManager alarms = shadowOf( (AlarmManager)WeatherApplication.getAppContext().getSystemService( Context.ALARM_SERVICE ) );
		
		// Licence state 0 raises a period under 360 minutes to 360.
		LocalDataMng.setUpdatePeriod( 180 );
		// Exactly one repeating alarm; its interval is in ms, so 360 min × 60 × 1000 = 21,600,000.
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals( 1, scheduled.size() );
		assertEquals( 360 * 60 * 1000L, scheduled.get( 0 ).interval );
		assertEquals( UpdateService.class.getName(), shadowOf( scheduled.get( 0 ).operation ).getSavedIntent().getComponent().getClassName() );
		
		// Starts the service as the alarm would, with start id 7. It then polls up to 400 × 50 ms
		// = 20 s until the service has stopped itself and the update has left UPDATING_WEATHER.
		ServiceController<UpdateService> service = Robolectric.buildService( UpdateService.class ).create().startCommand( 0, 7 );
		for ( int i = 0; i < 400 && ( !shadowOf( service.get() ).isStoppedBySelf() || WebProvider.getLastWeatherStatus() == WebStatus.UPDATING_WEATHER ); ++i )
			Thread.sleep( 50 );
		assertEquals( WebStatus.WEATHER_UPDATED, WebProvider.getLastWeatherStatus() );
		assertEquals( "Oslo", settings().getString( StringValue.CityName ) );
		
		// A period of 0 removes the alarm.
		LocalDataMng.setUpdatePeriod( 0 );
		assertTrue( alarms.getScheduledAlarms().isEmpty() );
	}
	
	private static SettingsMng settings()
	{
		return SettingsMng.instance();
	}
	
	/**
	 * Runs an update with no completion callback and returns its final status; the 20 s join limit
	 * keeps a stuck update from hanging the test.
	 */
	private static WebStatus update() throws InterruptedException
	{
		WebProvider.updateWeather( null ).join( 20000 );
		return WebProvider.getLastWeatherStatus();
	}
}
