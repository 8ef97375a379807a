/*
 * Exercises the 2x1 and 4x2 widget providers and WidgetConfigActivity through Robolectric's
 * app-widget shadow. Native graphics mode gives the widget bitmaps real pixels. Each test stores a
 * known week with LocalDataMng.setWeather and idles the main looper so the queued redraws run. It
 * then reads the pictures either from a widget's ImageView or from the PNG files the 4x2 widget
 * writes. The checks sample pixels: the centre colour of today's icon for the current hour, and
 * counts of near-white pixels where text is drawn. setUp disposes the static settings and reloads
 * the weather, so every test starts from the same state.
 */
package com.torlatra.animatedweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.StringValue;
import com.torlatra.animatedweather.widget.WidgetConfigActivity;
import com.torlatra.animatedweather.widget.WidgetInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

/**
 * The two home-screen widgets through their providers and the configuration activity, as the
 * launcher and the system call them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest
{
	/**
	 * Fresh for each test from setUp, as is the widget-manager shadow below.
	 */
	private Application app;
	private ShadowAppWidgetManager widgets;
	
	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		SettingsMng.instance().dispose();
		LocalDataMng.loadWeather();
		// The shadow creates widgets, returns each widget's current view and provider, and the
		// tests read everything through it.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}
	
	/** Every day clear but today, whose morning, day, evening and night each have their own icon. */
	private static WeatherWeek week(int temp)
	{
		// Starting one day before today puts today at index 1, which the lines below change.
		WeatherWeek week = TestSupport.week(-1, temp);
		WeatherDay today = week.getDay(1);
		// Each of today's four parts gets a different weather, so each shows its own icon.
		today.morning.precipitationType = PrecipitationType.rain_high;
		today.day.precipitationType = PrecipitationType.snow_high;
		today.evening.precipitationType = PrecipitationType.snow_and_rain;
		today.night.cloudType = CloudType.strong;
		return week;
	}
	
	/** Centre colour of today's icon for this hour, as the wallpaper picks the card. */
	private static int iconColor()
	{
		// Date.getHours gives the local hour. The bands 0–9, 10–16, 17–20 and 21–23 pick the four
		// cards in order, so 15:00 picks icon_13.
		int hour = new Date().getHours();
		int id = hour < 10 ? R.drawable.icon_12 : hour < 17 ? R.drawable.icon_13 : hour < 21 ? R.drawable.icon_14 : R.drawable.icon_15;
		Bitmap icon = ResourceManager.getBitmap(id);
		// The centre pixel tells the icons apart because today's four parts were given different
		// ones.
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}
	
	private Bitmap shown(int widgetId)
	{
		// Every widget this is called for is a 2x1 one, whose picture sits in this image view.
		ImageView view = (ImageView)widgets.getViewFor(widgetId).findViewById(R.id.ImageViewWidget_2_1);
		return ((BitmapDrawable)view.getDrawable()).getBitmap();
	}
	
	private Intent tap(int widgetId, int viewId)
	{
		// Clicks the view and returns the activity its click intent started, or null if none was
		// started.
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		return shadowOf(app).getNextStartedActivity();
	}
	
	private static Bitmap decode(File f) throws Exception
	{
		FileInputStream in = new FileInputStream(f);
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return b;
	}
	
	private static void idle()
	{
		// Runs everything queued on the main looper, such as the widget redraws that follow
		// setWeather.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void configuringEnablesTheWidgetWhichThenShowsTodaysCard()
	{
		// A launcher entry for another program, so the configuration spinner has a second choice
		// besides this app.
		ResolveInfo clock = new ResolveInfo();
		clock.activityInfo = new ActivityInfo();
		clock.activityInfo.packageName = "com.example.clock";
		clock.activityInfo.name = "com.example.clock.Clock";
		clock.nonLocalizedLabel = "Clock";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
		LocalDataMng.setWeather(week(7));
		
		int id = widgets.createWidget(WidgetProvider_2_1.class, R.layout.widget_preview_2_1);
		idle();
		// Until it is configured, the new widget is not enabled and does not show today's icon.
		assertNotEquals(iconColor(), shown(id).getPixel(40, 36));
		
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigActivity activity = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
		Spinner programs = (Spinner)activity.findViewById(R.id.SpinnerPrograms);
		// This app comes first, followed by the one launcher entry added above.
		assertEquals(2, programs.getCount());
		assertEquals(app.getString(R.string.app_name), programs.getItemAtPosition(0));
		// Choosing the other program and pressing Done saves it as the widget's Activity.
		programs.setSelection(1);
		activity.findViewById(R.id.ButtonDone).performClick();
		
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		WidgetInfo inf = new WidgetInfo(id);
		// restoreObject returns true here because the configuration activity saved the info under
		// this id.
		assertTrue(SettingsMng.instance().restoreObject(inf));
		assertTrue(inf.IsEnabled);
		assertEquals("com.example.clock.Clock", inf.Activity);
		
		idle();
		Bitmap bmp = shown(id);
		assertEquals(146, bmp.getWidth());
		// The sample point lies inside the icon; the near-white count to its right checks that
		// text was drawn.
		assertEquals(iconColor(), bmp.getPixel(40, 36));
		assertTrue(TestSupport.count(bmp, 0, 80, 14, 140, 48) > 20);
		// Tapping the 2x1 image opens the main activity, even with another program stored.
		assertEquals(com.torlatra.animatedweather.beta.AnimatedWeather.class.getName(), tap(id, R.id.ImageViewWidget_2_1).getComponent().getClassName());
	}
	
	@Test
	public void clockWidgetAlternatesFilesTicksEachMinuteAndOpensTheStoredProgram() throws Exception
	{
		LocalDataMng.setWeather(week(7));
		idle();
		SettingsMng.instance().setString(StringValue.CityName, "Oslo");
		SettingsMng.instance().setBool(BoolValue.Is24HourFormat, true);
		int id = widgets.createWidget(WidgetProvider_4_2.class, R.layout.widget_preview_4_2);
		WidgetInfo inf = new WidgetInfo(id);
		inf.IsEnabled = true;
		SettingsMng.instance().saveObject(inf);
		
		// Current time rounded down to a whole minute, taken before and after onUpdate to bound
		// the tick alarm even if the minute turns during the call; for example 12:34:56.789
		// becomes 12:34:00.000.
		long before = System.currentTimeMillis() / 60000 * 60000;
		// Calls the provider directly, and the file check that follows needs no idle.
		widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
		long after = System.currentTimeMillis() / 60000 * 60000;
		File f0 = app.getFileStreamPath("widget_4_2_" + id + "_0.png");
		File f1 = app.getFileStreamPath("widget_4_2_" + id + "_1.png");
		assertTrue(f0.exists());
		Bitmap first = decode(f0);
		assertEquals(294, first.getWidth());
		assertEquals(146, first.getHeight());
		int icon = iconColor();
		// The top half has no icon pixels and the bottom half many; the text counts check the top
		// rows and parts of the bottom.
		assertEquals(0, TestSupport.count(first, icon, 0, 0, 294, 73));
		assertTrue(TestSupport.count(first, icon, 0, 73, 294, 146) > 500);
		assertTrue(TestSupport.count(first, 0, 60, 10, 234, 42) > 50);
		assertTrue(TestSupport.count(first, 0, 8, 50, 286, 66) > 20);
		assertTrue(TestSupport.count(first, 0, 8, 95, 90, 120) > 20);
		assertTrue(TestSupport.count(first, 0, 230, 90, 294, 125) > 20);
		
		String main = com.torlatra.animatedweather.beta.AnimatedWeather.class.getName();
		// With no program stored, both halves open the main activity.
		assertEquals(main, tap(id, R.id.ImageViewWidget_4_2_up).getComponent().getClassName());
		assertEquals(main, tap(id, R.id.ImageViewWidget_4_2_down).getComponent().getClassName());
		
		ShadowAlarmManager alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
		// The next tick falls on an exact minute boundary, one minute after the rounded time.
		assertEquals(0, tick.triggerAtTime % 60000);
		assertTrue(tick.triggerAtTime >= before + 60000 && tick.triggerAtTime <= after + 60000);
		Intent sent = shadowOf(tick.operation).getSavedIntent();
		assertEquals("UPDATE_ACTION_TIME", sent.getAction());
		assertEquals(WidgetProvider_4_2.class.getName(), sent.getComponent().getClassName());
		
		// Changing the clock format and the stored program before the tick shows that the next
		// drawing and the taps read them again.
		SettingsMng.instance().setBool(BoolValue.Is24HourFormat, false);
		inf.Activity = "com.example.clock.Clock";
		SettingsMng.instance().saveObject(inf);
		// Firing the tick draws into the other file and deletes the first one.
		alarms.fireAlarm(tick);
		idle();
		assertFalse(f0.exists());
		assertTrue(f1.exists());
		Bitmap second = decode(f1);
		// The whole picture changes while its bottom half stays the same.
		assertFalse(second.sameAs(first));
		assertTrue(Bitmap.createBitmap(second, 0, 73, 294, 73).sameAs(Bitmap.createBitmap(first, 0, 73, 294, 73)));
		
		Intent up = tap(id, R.id.ImageViewWidget_4_2_up);
		// The upper half now opens the stored program with ACTION_VIEW, and the lower half still
		// opens this app.
		assertEquals(Intent.ACTION_VIEW, up.getAction());
		assertEquals("com.example.clock", up.getComponent().getPackageName());
		assertEquals("com.example.clock.Clock", up.getComponent().getClassName());
		assertEquals(main, tap(id, R.id.ImageViewWidget_4_2_down).getComponent().getClassName());
	}
	
	@Test
	public void newWeatherRedrawsEnabledWidgetsOnlyAndDeletingResetsSettings()
	{
		LocalDataMng.setWeather(week(7));
		idle();
		// Three 2x1 widgets; only the first two are saved as enabled, and the third stays as
		// created.
		int[] ids = widgets.createWidgets(WidgetProvider_2_1.class, R.layout.widget_preview_2_1, 3);
		for (int i = 0; i < 2; i++)
		{
			WidgetInfo inf = new WidgetInfo(ids[i]);
			inf.IsEnabled = true;
			inf.Activity = "com.example.clock.Clock";
			SettingsMng.instance().saveObject(inf);
		}
		// Kept to prove by identity that the widget that was never enabled keeps its bitmap.
		Bitmap untouched = shown(ids[2]);
		
		LocalDataMng.setWeather(week(-12));
		idle();
		Bitmap cold = shown(ids[0]);
		// Both enabled widgets are redrawn and still show today's icon for this hour.
		assertEquals(iconColor(), cold.getPixel(40, 36));
		assertEquals(iconColor(), shown(ids[1]).getPixel(40, 36));
		assertSame(untouched, shown(ids[2]));
		
		// Delivers the delete broadcast straight to the provider.
		widgets.getAppWidgetProviderFor(ids[1]).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
		WidgetInfo deleted = new WidgetInfo(ids[1]);
		assertTrue(SettingsMng.instance().restoreObject(deleted));
		// Deleting leaves saved info in place but resets it to disabled with an empty Activity.
		assertFalse(deleted.IsEnabled);
		assertEquals("", deleted.Activity);
		Bitmap beforeDelete = shown(ids[1]);
		
		LocalDataMng.setWeather(week(7));
		idle();
		// The enabled widget gets a new picture for the warmer week, while the deleted and
		// never-enabled widgets keep the very same bitmap objects.
		assertFalse(shown(ids[0]).sameAs(cold));
		assertEquals(iconColor(), shown(ids[0]).getPixel(40, 36));
		assertSame(beforeDelete, shown(ids[1]));
		assertSame(untouched, shown(ids[2]));
	}
}
