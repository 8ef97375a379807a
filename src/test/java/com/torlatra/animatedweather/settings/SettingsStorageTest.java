/*
 * Checks settings storage across restarts and its migration from the version-0 store, using
 * SettingsMng and LocalDataMng as the app does. restart disposes the singleton so the next
 * instance reads storage again. The weather tests look at what setWeather refuses, the timestamp
 * and UPDATE_ACTION broadcasts it produces, and what loadWeather restores. Other tests cover the
 * temperature unit conversion that follows IsF, and the mapping of stored numbers to background
 * drawables and weather providers.
 */
package com.torlatra.animatedweather.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torlatra.animatedweather.TestSupport;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.enums.WeatherProviderType;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.LongValue;
import com.torlatra.animatedweather.settings.values.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings storage, its migration from version 0, and the stored weather, through SettingsMng
 * and LocalDataMng as the app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest
{
	private Application app;
	
	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// The singletons outlive a test: start each from this test's storage.
		SettingsMng.instance().dispose();
		// Reloads the stored weather after the dispose, so LocalDataMng matches this test's
		// storage.
		LocalDataMng.loadWeather();
	}
	
	private static SettingsMng restart()
	{
		// The next instance call builds a new manager that reads the stores, just as a restarted
		// app would.
		SettingsMng.instance().dispose();
		return SettingsMng.instance();
	}
	
	@Test
	public void valuesSurviveRestartAndListenerApplies()
	{
		SettingsMng s = SettingsMng.instance();
		final int[] heard = { 0 };
		// The listener is tied to SelectedBackground only, so setting ProviderId must not call it.
		s.registrListner(IntValue.SelectedBackground, new ISettingListner() {
			@Override
			public void settingChange() { heard[0]++; }
		});
		s.setInt(IntValue.ProviderId, 1);
		assertEquals(0, heard[0]);
		s.setInt(IntValue.SelectedBackground, 2);
		assertEquals(1, heard[0]);
		
		s.setString(StringValue.CityName, "Oslo");
		s.setBool(BoolValue.ShowClickEffectOnWallpaper, false);
		// The value is beyond int range, so it only survives if stored as a long.
		s.setLong(LongValue.TimeOfLastVerUpdate, 1234567890123L);
		
		s = restart();
		assertEquals(Integer.valueOf(2), s.getInt(IntValue.SelectedBackground));
		assertEquals(Integer.valueOf(1), s.getInt(IntValue.ProviderId));
		assertEquals("Oslo", s.getString(StringValue.CityName));
		assertFalse(s.getBool(BoolValue.ShowClickEffectOnWallpaper));
		assertEquals(Long.valueOf(1234567890123L), s.getLong(LongValue.TimeOfLastVerUpdate));
	}
	
	@Test
	public void versionZeroStoreIsMigratedOnce()
	{
		SettingsMng.instance().dispose();
		SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(app);
		// The current store is the private "settings" file; the version-0 store is the default
		// preferences.
		SharedPreferences current = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		current.edit().clear().commit();
		// Seeds int, boolean, long, string and float values; the float is checked directly in the
		// new store.
		old.edit().clear()
			.putInt("ProviderId", 1)
			.putBoolean("IsF", true)
			.putBoolean("MoveDayOnSlide", false)
			.putLong("TimeOfLastUpdate", 42L)
			.putString("CityName", "Oslo")
			.putFloat("Scale", 1.5f)
			.commit();
		
		SettingsMng s = SettingsMng.instance();
		assertEquals(Integer.valueOf(1), s.getInt(IntValue.ProviderId));
		assertTrue(s.getBool(BoolValue.IsF));
		assertFalse(s.getBool(BoolValue.MoveDayOnSlide));
		assertEquals(Long.valueOf(42), s.getLong(LongValue.TimeOfLastUpdate));
		assertEquals("Oslo", s.getString(StringValue.CityName));
		assertEquals(1.5f, current.getFloat("Scale", 0f), 0f);
		// After migration the old store keeps only the version marker, set to 1.
		assertEquals(1, old.getAll().size());
		assertEquals(1, old.getInt("SettingsManagerVersion", 0));
		
		// A later start must not migrate again: the old store is left alone.
		old.edit().putString("CityName", "Bergen").commit();
		s = restart();
		assertEquals("Oslo", s.getString(StringValue.CityName));
		assertEquals("Bergen", old.getString("CityName", null));
	}
	
	private static void clearTemperatures(WeatherDay d)
	{
		// Morning, evening and night lose their temperatures and the day card is removed, so the
		// day has no temperature at all.
		d.morning.setTemperche(WeatherCard.VALUE_NONE);
		d.day = null;
		d.evening.setTemperche(WeatherCard.VALUE_NONE);
		d.night.setTemperche(WeatherCard.VALUE_NONE);
	}
	
	private int updateBroadcasts()
	{
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("UPDATE_ACTION".equals(i.getAction()))
				n++;
		return n;
	}
	
	@Test
	public void setWeatherRefusesEmptyDaysAndStoresValidWeek()
	{
		SettingsMng.instance().setBool(BoolValue.IsF, false);
		// Emptying either day 0 or day 1 makes the week invalid. Both are refused: no weather, a
		// timestamp of 0, no broadcast, and still nothing after a restart.
		for (int bad = 0; bad < 2; bad++)
		{
			WeatherWeek w = TestSupport.week(0, 10);
			clearTemperatures(w.getDay(bad));
			LocalDataMng.setWeather(w);
		}
		assertNull(LocalDataMng.getWeather());
		assertEquals(Long.valueOf(0), SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate));
		assertEquals(0, updateBroadcasts());
		restart();
		LocalDataMng.loadWeather();
		assertNull(LocalDataMng.getWeather());
		
		WeatherWeek w = TestSupport.week(0, 10);
		// A missing card on day 3 does not stop the week from being stored.
		w.getDay(3).evening = null;
		w.getDay(2).night.cloudType = CloudType.strong;
		w.getDay(2).night.precipitationType = PrecipitationType.snow_high;
		long before = System.currentTimeMillis();
		LocalDataMng.setWeather(w);
		assertSame(w, LocalDataMng.getWeather());
		long stamp = SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate);
		// The stored timestamp is the week's creation time, which falls between the two clock
		// readings.
		assertEquals(w.dateOfCreate.getTime(), stamp);
		assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
		// Saving sets each card's parent to its own day.
		assertSame(w.getDay(4), w.getDay(4).night.parent);
		assertSame(w.getDay(3), w.getDay(3).night.parent);
		assertTrue(updateBroadcasts() > 0);
		
		restart();
		LocalDataMng.loadWeather();
		WeatherWeek r = LocalDataMng.getWeather();
		assertNotSame(w, r);
		assertEquals(3, r.getProviderId());
		assertEquals(w.dateOfCreate, r.dateOfCreate);
		assertEquals(10, r.getDay(0).morning.getTemperche());
		assertNull(r.getDay(3).evening);
		for (int i = 0; i < 5; i++)
		{
			WeatherDay a = w.getDay(i), b = r.getDay(i);
			assertEquals(a.date, b.date);
			// The day's sunrise and sunset come back on its night and morning cards.
			assertEquals(a.sunrise, b.night.getSunrise());
			assertEquals(a.sunset, b.morning.getSunset());
			WeatherCard[] ca = { a.morning, a.day, a.evening, a.night };
			WeatherCard[] cb = { b.morning, b.day, b.evening, b.night };
			for (int j = 0; j < 4; j++)
			{
				if (ca[j] == null)
					continue;
				assertEquals(ca[j].getTemperche(), cb[j].getTemperche());
				assertEquals(ca[j].cloudType, cb[j].cloudType);
				assertEquals(ca[j].precipitationType, cb[j].precipitationType);
				assertEquals(ca[j].isLighting, cb[j].isLighting);
				assertEquals(ca[j].humidity, cb[j].humidity);
			}
		}
		
		// Saving merges into storage: a later week without day 4 must not get the old one back.
		WeatherWeek shorter = TestSupport.week(0, 0);
		// Without day 4, loading must give null there rather than the day stored earlier.
		shorter.setDay(4, null);
		LocalDataMng.setWeather(shorter);
		restart();
		LocalDataMng.loadWeather();
		r = LocalDataMng.getWeather();
		assertEquals(0, r.getDay(0).morning.getTemperche());
		assertNull(r.getDay(4));
	}
	
	@Test
	public void temperatureFollowsIsF()
	{
		WeatherCard card = new WeatherCard();
		// 14 °F is (14 - 32) * 5 / 9 = -10 °C.
		card.setTempercheF(14);
		WeatherCard demo = LocalDataMng.getDemoWeather().getDay(1).evening;
		
		SettingsMng.instance().setBool(BoolValue.IsF, false);
		assertEquals(-10, card.getTemperche());
		assertEquals(-17, demo.getTemperche());
		assertEquals(app.getString(R.string.C), card.getTempercheEd());
		
		SettingsMng.instance().setBool(BoolValue.IsF, true);
		assertEquals(14, card.getTemperche());
		// The demo evening shows -17 °C, or 1 °F, since -17 * 9 / 5 + 32 = 1.4 is rounded down to
		// 1.
		assertEquals(1, demo.getTemperche());
		assertEquals(app.getString(R.string.F), card.getTempercheEd());
		card.setTemperche(20);
		// 20 °C is 20 * 9 / 5 + 32 = 68 °F.
		assertEquals(68, card.getTemperche());
	}
	
	@Test
	public void backgroundAndProviderFollowTheirSettings()
	{
		int[] ids = { R.drawable.canyon, R.drawable.forest, R.drawable.island, R.drawable.ocean,
			R.drawable.plain, R.id.item_select_image, R.drawable.canyon, R.drawable.canyon };
		// Stored values 0 to 5 map in order to the ids listed. Both 6 and -1 give canyon.
		int[] stored = { 0, 1, 2, 3, 4, 5, 6, -1 };
		for (int i = 0; i < ids.length; i++)
		{
			SettingsMng.instance().setInt(IntValue.SelectedBackground, stored[i]);
			assertEquals(ids[i], LocalDataMng.getBackgroundID());
		}
		
		// Before ProviderId is set the provider is MyForecast; 1 selects Yr.
		assertEquals(WeatherProviderType.MyForecast, LocalDataMng.getWeatherProviderInfo().getType());
		SettingsMng.instance().setInt(IntValue.ProviderId, 1);
		assertEquals(WeatherProviderType.Yr, LocalDataMng.getWeatherProviderInfo().getType());
	}
}
