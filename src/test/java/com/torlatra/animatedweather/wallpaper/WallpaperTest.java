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
import com.torlatra.animatedweather.TestSupport;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.stubs.BitmapSurfaceHolder;

import java.lang.management.ManagementFactory;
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
 * settings screen writes what the painting reads. Today's cards of the stored week read 1, 11, 21
 * and 31 (morning to night).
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

	private void start() throws Exception {
		holder = new BitmapSurfaceHolder(W, H);
		engine = (LiveWallpaper.PaintingEngine) Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
		engine.onVisibilityChanged(true);
		TestSupport.frame(holder, 0);
	}

	private int shownTemp() throws Exception {
		WeatherCard c = (WeatherCard)TestSupport.field(engine.painting, "curentWeather");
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

	@Test
	public void surfaceStartsPaintingWithBackgroundThermometerAndCardForTheHour() throws Exception {
		start();
		assertTrue(engine.painting.isAlive());
		// No stored weather: no card, the fixed night shade, no thermometer plate.
		assertEquals(WeatherCard.VALUE_NONE, shownTemp());
		Bitmap f = TestSupport.frame(holder, 0);
		assertShade(192, f.getPixel(W - 2, H - 2));
		assertNotEquals(plateColor(), f.getPixel(2, plateTop(1) + 2));
		engine.onSurfaceDestroyed(holder);

		LocalDataMng.setWeather(TestSupport.week(0, 1));
		SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, 2);
		start();
		int hour = new Date().getHours();
		assertEquals(hour < 10 ? 1 : hour < 17 ? 11 : hour < 21 ? 21 : 31, shownTemp());
		f = TestSupport.frame(holder, 0);
		// Daytime hours show the plain background, the others the night shade.
		assertShade(hour >= 6 && hour <= 20 ? 0 : 200, f.getPixel(W - 2, H - 2));
		assertEquals(plateColor(), f.getPixel(2, plateTop(2) + 2));
		// The temperature is written on the plate once its one-second fade-in is over.
		f = TestSupport.frame(holder, 1100);
		int h = ResourceManager.getBitmap(R.drawable.temp_back).getHeight();
		Bitmap plate = Bitmap.createBitmap(f, 0, plateTop(2), ResourceManager.getBitmap(R.drawable.temp_back).getWidth(), h);
		assertTrue(TestSupport.count(plate, plateColor(), 0, 0, plate.getWidth(), h) < plate.getWidth() * h - 50);
	}

	@Test
	public void pageOffsetPicksTheCardOnlyWithMoveDayOnSlide() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 1));
		SettingsMng.instance().setBool(BoolValue.MoveDayOnSlide, true);
		start();
		engine.onOffsetsChanged(0.3f, 0, 0.25f, 0, 0, 0);
		assertEquals(11, shownTemp());
		// Once its fade is over, the next card fades the shown reading out.
		TestSupport.frame(holder, 1100);
		engine.onOffsetsChanged(0.9f, 0, 0.25f, 0, 0, 0);
		assertEquals(31, shownTemp());
		Object termometr = TestSupport.field(engine.painting, "termometr");
		assertEquals("+11\u00B0" + new WeatherCard().getTempercheEd(), TestSupport.field(termometr, "str_curent_data"));

		SettingsMng.instance().setBool(BoolValue.MoveDayOnSlide, false);
		engine.onOffsetsChanged(0.9f, 0, 0.25f, 0, 0, 0);
		int hour = new Date().getHours();
		assertEquals(hour < 10 ? 1 : hour < 17 ? 11 : hour < 21 ? 21 : 31, shownTemp());
	}

	@Test
	public void touchStarsVisibilityAndDestruction() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 1));
		SettingsMng.instance().setInt(IntValue.WallpaperTemperaturePos, 2);
		start();
		Bitmap star = ResourceManager.getBitmap(R.drawable.star);
		int starColor = star.getPixel(star.getWidth() / 2, star.getHeight() / 2);
		SettingsMng.instance().setBool(BoolValue.ShowClickEffectOnWallpaper, false);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
		assertEquals(0, TestSupport.count(TestSupport.frame(holder, 0), starColor, 0, 0, W, H));
		SettingsMng.instance().setBool(BoolValue.ShowClickEffectOnWallpaper, true);
		// Stars fly off in about 0.4 s: on a slow machine a frame may miss a burst, so touch again.
		boolean stars = false;
		for (int i = 0; i < 20 && !stars; i++) {
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
			stars = TestSupport.count(TestSupport.frame(holder, 0), starColor, 0, 0, W, H) > 0;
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
		assertEquals(plateColor(), TestSupport.frame(holder, 0).getPixel(2, plateTop(0) + 2));

		engine.onSurfaceDestroyed(holder);
		assertFalse(engine.painting.isAlive());

		// Hidden, then stopped while its last frame waits for the screen: the loop still ends.
		start();
		synchronized (holder) {
			engine.onVisibilityChanged(false);
			for (int i = 0; i < 500 && ManagementFactory.getThreadMXBean().getThreadInfo(engine.painting.getId()).getLockOwnerId() != Thread.currentThread().getId(); i++) {
				Thread.sleep(10);
				engine.onVisibilityChanged(false);
			}
			engine.painting.stopPainting();
		}
		engine.painting.join(5000);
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
		LocalDataMng.setWeather(TestSupport.week(0, 1));
		start();
		assertEquals(plateColor(), TestSupport.frame(holder, 0).getPixel(2, plateTop(1) + 2));
		assertTrue(SettingsMng.instance().getBool(BoolValue.MoveDayOnSlide));
	}
}
