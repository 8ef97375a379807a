package com.torlatra.animatedweather.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.os.Looper;
import android.view.MotionEvent;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.stubs.BitmapSurfaceHolder;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The live wallpaper: its engine drives LiveWallpaperPainting on a bitmap-backed surface, and its
 * settings screen writes what the painting reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	private static final int W = 320, H = 470;
	private BitmapSurfaceHolder holder;
	private LiveWallpaper.PaintingEngine engine;

	@Before
	public void setUp() {
		// The singletons outlive a test: start from this test's (empty) storage.
		SettingsMng.instance().dispose();
		LocalDataMng.loadWeather();
		SettingsMng.instance().setBool(BoolValue.IsF, false);
	}

	@After
	public void tearDown() {
		if (engine != null && engine.painting != null && engine.painting.isAlive())
			engine.onSurfaceDestroyed(holder);
	}

	/** Today's cards have temperatures 1, 2, 3, 4 (morning to night), later days 10 and up. */
	private static void storeWeek() {
		WeatherWeek week = new WeatherWeek();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			WeatherDay d = new WeatherDay();
			d.date = c.getTime();
			d.morning = card(i * 10 + 1);
			d.day = card(i * 10 + 2);
			d.evening = card(i * 10 + 3);
			d.night = card(i * 10 + 4);
			week.setDay(i, d);
			c.add(Calendar.DATE, 1);
		}
		LocalDataMng.setWeather(week);
	}

	private static WeatherCard card(int t) {
		WeatherCard c = new WeatherCard();
		c.setTemperche(t);
		return c;
	}

	private void start() throws Exception {
		holder = new BitmapSurfaceHolder(W, H);
		engine = (LiveWallpaper.PaintingEngine) Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
		engine.onVisibilityChanged(true);
		frame();
	}

	/** A frame drawn after everything done so far. */
	private Bitmap frame() throws Exception {
		assertTrue("no frame", holder.waitForFrames(holder.getFrameCount() + 2, 10000));
		return holder.getBitmap();
	}

	private int shownTemp() throws Exception {
		Field f = LiveWallpaperPainting.class.getDeclaredField("curentWeather");
		f.setAccessible(true);
		WeatherCard c = (WeatherCard)f.get(engine.painting);
		return c == null ? WeatherCard.VALUE_NONE : c.getTemperche();
	}

	private static int plateColor() {
		return ResourceManager.getBitmap(R.drawable.temp_back).getPixel(2, 2);
	}

	/** Top of the thermometer plate as TermometrSprite places it for positions 0, 1, 2. */
	private static int plateTop(int pos) {
		int h = ResourceManager.getBitmap(R.drawable.temp_back).getHeight();
		return pos == 0 ? h / 2 : pos == 1 ? (H - h) / 2 : H - h - h / 2;
	}

	/** The background's colour under a black shade of the given alpha. */
	private static void assertShade(int alpha, int pixel) {
		int bg = ResourceManager.getBitmap(LocalDataMng.getBackgroundID()).getPixel(0, 0);
		int[] want = { Color.red(bg), Color.green(bg), Color.blue(bg) };
		int[] got = { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
		for (int i = 0; i < 3; i++)
			assertEquals(want[i] * (255 - alpha) / 255f, got[i], 3);
	}

	private static int countColor(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color)
					n++;
		return n;
	}

	@Test
	public void surfaceStartsPaintingWithBackgroundThermometerAndCardForTheHour() throws Exception {
		start();
		assertTrue(engine.painting.isAlive());
		// No stored weather: no card, the fixed night shade, no thermometer plate.
		assertEquals(WeatherCard.VALUE_NONE, shownTemp());
		Bitmap f = frame();
		assertShade(192, f.getPixel(W - 2, H - 2));
		assertNotEquals(plateColor(), f.getPixel(2, plateTop(1) + 2));
		engine.onSurfaceDestroyed(holder);

		storeWeek();
		SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, 2);
		start();
		int hour = new Date().getHours();
		assertEquals(hour < 10 ? 1 : hour < 17 ? 2 : hour < 21 ? 3 : 4, shownTemp());
		f = frame();
		// Daytime hours show the plain background, the others the night shade.
		assertShade(hour >= 6 && hour <= 20 ? 0 : 200, f.getPixel(W - 2, H - 2));
		assertEquals(plateColor(), f.getPixel(2, plateTop(2) + 2));
		assertNotEquals(plateColor(), f.getPixel(2, plateTop(1) + 2));
		// The temperature is written on the plate once its one-second fade-in is over.
		Thread.sleep(1100);
		f = frame();
		int h = ResourceManager.getBitmap(R.drawable.temp_back).getHeight();
		Bitmap plate = Bitmap.createBitmap(f, 0, plateTop(2), ResourceManager.getBitmap(R.drawable.temp_back).getWidth(), h);
		assertTrue(countColor(plate, plateColor()) < plate.getWidth() * h - 50);
	}

	@Test
	public void pageOffsetPicksTheCardOnlyWithMoveDayOnSlide() throws Exception {
		storeWeek();
		SettingsMng.instance().setBool(BoolValue.MoveDayOnSlide, true);
		start();
		engine.onOffsetsChanged(0.3f, 0, 0.25f, 0, 0, 0);
		assertEquals(2, shownTemp());
		engine.onOffsetsChanged(0.9f, 0, 0.25f, 0, 0, 0);
		assertEquals(4, shownTemp());

		SettingsMng.instance().setBool(BoolValue.MoveDayOnSlide, false);
		engine.onOffsetsChanged(0.9f, 0, 0.25f, 0, 0, 0);
		int hour = new Date().getHours();
		assertEquals(hour < 10 ? 1 : hour < 17 ? 2 : hour < 21 ? 3 : 4, shownTemp());
	}

	@Test
	public void touchStarsVisibilityAndDestruction() throws Exception {
		storeWeek();
		SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, 2);
		start();
		Bitmap star = ResourceManager.getBitmap(R.drawable.star);
		int starColor = star.getPixel(star.getWidth() / 2, star.getHeight() / 2);
		SettingsMng.instance().setBool(BoolValue.ShowClickEffectOnWallpaper, false);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
		assertEquals(0, countColor(frame(), starColor));
		SettingsMng.instance().setBool(BoolValue.ShowClickEffectOnWallpaper, true);
		// Stars fly off in about 0.4 s: on a slow machine a frame may miss a burst, so touch again.
		boolean stars = false;
		for (int i = 0; i < 20 && !stars; i++) {
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
			stars = countColor(frame(), starColor) > 0;
		}
		assertTrue(stars);

		// Hidden: at most the frame under way is finished.
		engine.onVisibilityChanged(false);
		int frames = holder.getFrameCount();
		Thread.sleep(800);
		assertTrue(holder.getFrameCount() <= frames + 1);
		// Shown again: drawing goes on, with the thermometer where the settings now say.
		SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, 0);
		engine.onVisibilityChanged(true);
		assertEquals(plateColor(), frame().getPixel(2, plateTop(0) + 2));

		engine.onSurfaceDestroyed(holder);
		assertFalse(engine.painting.isAlive());
	}

	@Test
	public void settingsOpenFromTheWallpaperAndFeedThePainting() throws Exception {
		SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, 2);
		SettingsMng.instance().setBool(BoolValue.MoveDayOnSlide, false);
		SettingsMng.instance().setBool(BoolValue.ShowClickEffectOnWallpaper, true);
		Context ctx = RuntimeEnvironment.getApplication();
		Intent i = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(ctx.getPackageName());
		ResolveInfo ri = ctx.getPackageManager().queryIntentServices(i, PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(ctx, ri);
		assertEquals(LiveWallpaper.class.getName(), info.getServiceName());
		Class<? extends Activity> settings = Class.forName(info.getSettingsActivity()).asSubclass(Activity.class);
		LiveWallpaperSettings screen = (LiveWallpaperSettings)Robolectric.buildActivity(settings).setup().get();

		ListPreference pos = (ListPreference)screen.findPreference("t_position");
		assertEquals("2", pos.getValue());
		assertEquals("Down", pos.getEntry());
		PreferenceScreen all = (PreferenceScreen)screen.findPreference("wallpaperSettings");
		assertEquals(3, all.getPreferenceCount());
		CheckBoxPreference move = (CheckBoxPreference)all.getPreference(1);
		CheckBoxPreference effect = (CheckBoxPreference)all.getPreference(2);
		assertEquals(ctx.getString(R.string.move_day_position), move.getTitle());
		assertFalse(move.isChecked());
		assertEquals(ctx.getString(R.string.show_click_effect), effect.getTitle());
		assertTrue(effect.isChecked());

		// Changes made on the screen are what the painting reads next.
		pos.performClick(all);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(1);
		// The item click posts the dismissal to a window that is never attached here.
		list.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", pos.getValue());
		move.performClick(all);
		assertTrue(move.isChecked());
		storeWeek();
		start();
		assertEquals(plateColor(), frame().getPixel(2, plateTop(1) + 2));
		engine.onOffsetsChanged(0.9f, 0, 0.25f, 0, 0, 0);
		assertEquals(4, shownTemp());
	}
}
