package com.torlatra.animatedweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.graphic.standart.CanvasSurfaceView;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.StringValue;
import com.torlatra.animatedweather.stubs.BitmapSurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The weather screen as launched, its canvas scene drawn on the stand-in screen (320x470, density
 * 1): placeholders are solid colours, btn 3c5a8c at the middle, temp_back 703020 at the left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	private static final int BTN = 0x3c5a8c, TEMP_BACK = 0x703020, FEEDBACK = 0x8c3c5a;
	private HttpServer server;
	private final List<String> asked = new CopyOnWriteArrayList<String>();
	private volatile String answer = null;
	private volatile CountDownLatch hold = null;
	private AnimatedWeather act;
	private View view;
	private BitmapSurfaceHolder screen;

	@Before
	public void setUp() throws Exception {
		SettingsMng.instance().dispose();
		LocalDataMng.loadWeather();
		// The weather service: records each request, answers 404 or the week, waits while held.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			try {
				if (hold != null)
					hold.await();
			} catch (InterruptedException e) {
			}
			byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
			ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		SettingsMng s = SettingsMng.instance();
		s.setString(StringValue.ServerUrl, "http://localhost:" + server.getAddress().getPort() + "/");
		s.setBool(BoolValue.IsAutolocation, false);
		s.setString(StringValue.CityId, "oslo");
		s.setString(StringValue.CityName, "Oslo");
		s.setInt(IntValue.ProviderId, 3);
	}

	@After
	public void tearDown() {
		if (screen != null)
			screen.fireDestroyed();
		server.stop(0);
	}

	@Test
	public void storedWeekShowsBackgroundThermometerHeaderAndNavigator() throws Exception {
		LocalDataMng.setWeather(week(5));
		start();
		toDay();
		Bitmap f = frame(2000);
		assertTrue(near(f, 300, 330, 0xa0522d));
		assertTrue(near(f, 5, 210, TEMP_BACK));
		assertTrue(light(f, 20, 215, 100, 243) > 20);
		assertTrue(light(f, 2, 2, 60, 22) > 10);
		assertTrue(light(f, 220, 2, 318, 22) > 10);
		assertTrue(light(f, 150, 458, 170, 462) > 10);
		assertTrue(asked.isEmpty());
	}

	@Test
	public void noStoredWeekAsksForWeatherAndShowsDarkSceneWithUpdateButton() throws Exception {
		start();
		waitUpdate();
		assertEquals("/weather?provider=3&city=oslo", asked.get(0));
		toDay();
		Bitmap f = frame(1200);
		assertTrue(Color.red(f.getPixel(300, 330)) < 60);
		assertTrue(near(f, 90, 205, BTN));
		assertFalse(near(f, 5, 210, TEMP_BACK));
	}

	@Test
	public void keysAndGesturesMoveTimeDayAndFullMode() throws Exception {
		LocalDataMng.setWeather(week(5));
		start();
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_LEFT);
		Bitmap morning = frame(2000);
		assertEquals(40, marker(morning), 3);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(120, marker(frame(600)), 3);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(40, marker(frame(600)), 3);
		// A drag of a quarter of the overflow glides on to the day part, whose card reads 10 more.
		touch(300, 120, 80, 120);
		Bitmap day = frame(1300);
		assertEquals(120, marker(day), 3);
		assertFalse(same(morning, day, 0, 210, 120, 243));
		assertTrue(near(day, 5, 60, 0xa0522d));

		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertFalse(near(frame(400), 90, 205, BTN));
		touch(300, 300, 300, 100);
		assertTrue(near(frame(400), 90, 205, BTN));
		touch(300, 100, 300, 300);
		assertFalse(near(frame(400), 90, 205, BTN));
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(near(frame(400), 90, 205, BTN));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertFalse(near(frame(400), 90, 205, BTN));

		key(KeyEvent.KEYCODE_DPAD_CENTER);
		Bitmap full = frame(600);
		assertTrue(light(full, 150, 338, 170, 342) > 10);
		assertFalse(near(full, 5, 60, 0xa0522d));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(light(frame(600), 150, 458, 170, 462) > 10);
		touch(280, 200, 280, 200);
		assertTrue(light(frame(600), 150, 338, 170, 342) > 10);
		touch(280, 200, 280, 200);
		assertEquals(0, light(frame(600), 150, 338, 170, 342));
	}

	@Test
	public void dayThreeOffersTheProVersionAndTheProviderSite() throws Exception {
		LocalDataMng.setWeather(week(5));
		start();
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_UP);
		Bitmap f = frame(600);
		assertTrue(near(f, 90, 205, BTN));
		assertTrue(near(f, 90, 257, BTN));
		touch(160, 225, 160, 225);
		assertEquals("market://details?id=com.torlatra.animatedweather", opened());
		touch(160, 277, 160, 277);
		assertEquals("https://play.google.com/store/apps/details?id=com.torlatra.animatedweather", opened());
		touch(160, 84, 160, 84);
		assertEquals("http://www.MyForecast.com", opened());

		act.getPackageManager().setInstallerPackageName(act.getPackageName(), "com.amazon.venezia");
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_UP);
		f = frame(600);
		assertTrue(near(f, 90, 205, BTN));
		assertFalse(near(f, 90, 257, BTN));
	}

	@Test
	public void updateButtonHidesWhileUpdatingThenTheNewWeekShows() throws Exception {
		start();
		waitUpdate();
		toDay();
		assertTrue(near(frame(1200), 90, 205, BTN));
		hold = new CountDownLatch(1);
		answer = weekJson();
		touch(160, 225, 160, 225);
		Bitmap f = frame(400);
		assertFalse(near(f, 90, 205, BTN));
		for (int i = 0; i < 200 && asked.size() < 2; i++)
			Thread.sleep(50);
		assertEquals(2, asked.size());
		hold.countDown();
		waitUpdate();
		f = frame(1200);
		assertTrue(near(f, 300, 330, 0xa0522d));
		assertTrue(near(f, 5, 210, TEMP_BACK));
		assertFalse(near(f, 90, 205, BTN));
	}

	@Test
	public void demoPlaysUntilTouchedAndItsHeaderEndsIt() throws Exception {
		LocalDataMng.setWeather(week(5));
		SettingsMng.instance().setBool(BoolValue.IsDemo, true);
		start();
		int first = marker(frame(200));
		Bitmap demo = frame(1500);
		assertNotEquals(first, marker(demo));
		touch(280, 200, 280, 200);
		touch(280, 200, 280, 200);
		int stopped = marker(frame(1200));
		assertEquals(stopped, marker(frame(800)));
		assertTrue(same(demo, frame(0), 0, 0, 200, 24));

		touch(10, 12, 10, 12);
		assertFalse(SettingsMng.instance().getBool(BoolValue.IsDemo));
		assertNull(shadowOf(act).getNextStartedActivity());
		Bitmap stored = frame(1200);
		assertFalse(same(demo, stored, 0, 0, 200, 24));
		assertFalse(same(demo, stored, 0, 210, 120, 243));
		touch(10, 12, 10, 12);
		assertEquals(SearchCityActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackButtonSendsText() throws Exception {
		LocalDataMng.setWeather(week(5));
		start();
		assertTrue(near(frame(300), 80, 268, FEEDBACK));
		touch(80, 268, 80, 268);
		Intent sent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
	}

	/**
	 * Launches the screen and hands its view the stand-in screen, as the real surface would.
	 */
	private void start() {
		act = Robolectric.buildActivity(com.torlatra.animatedweather.beta.AnimatedWeather.class).setup().get();
		view = ((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
		screen = new BitmapSurfaceHolder(320, 470);
		((CanvasSurfaceView)view).setSurfaceHolder(screen);
		screen.fireCreated();
		screen.fireChanged();
	}

	/**
	 * The frame shown after ms more of animation.
	 */
	private Bitmap frame(long ms) throws Exception {
		Thread.sleep(ms);
		screen.waitForFrames(screen.getFrameCount() + 2, 5000);
		return screen.getBitmap();
	}

	private void waitUpdate() throws Exception {
		// The update thread posts the new week to the UI thread as its last step.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("WebProviderUpdate".equals(t.getName()))
				t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Morning, then the day part (its time glides in well under a second).
	 */
	private void toDay() {
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
	}

	private void key(int code) {
		act.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private void touch(float x, float y, float x2, float y2) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private String opened() {
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static boolean near(Bitmap b, int x, int y, int rgb) {
		int c = b.getPixel(x, y);
		return Math.abs(Color.red(c) - Color.red(rgb)) < 12 && Math.abs(Color.green(c) - Color.green(rgb)) < 12
				&& Math.abs(Color.blue(c) - Color.blue(rgb)) < 12;
	}

	/**
	 * Pixels of the box that are near white (text and the navigator's marks).
	 */
	private static int light(Bitmap b, int l, int t, int r, int bottom) {
		int n = 0;
		for (int y = t; y <= bottom; y++)
			for (int x = l; x <= r; x++) {
				int c = b.getPixel(x, y);
				if (Color.red(c) > 150 && Color.green(c) > 150 && Color.blue(c) > 150)
					n++;
			}
		return n;
	}

	/**
	 * Whether the boxes show the same text: their near-white pixels match but for a tenth (edges
	 * blend with what lies below).
	 */
	private static boolean same(Bitmap a, Bitmap b, int l, int t, int r, int bottom) {
		int n = 0, differ = 0;
		for (int y = t; y <= bottom; y++)
			for (int x = l; x <= r; x++) {
				n += light(a, x, y, x, y);
				differ += light(a, x, y, x, y) != light(b, x, y, x, y) ? 1 : 0;
			}
		return differ * 10 <= n;
	}

	/**
	 * Centre of the time marker on the handle's lower edge: 40 + time * 240.
	 */
	private static int marker(Bitmap b) {
		int sum = 0, n = 0;
		for (int x = 0; x < 320; x++)
			if (light(b, x, 468, x, 468) > 0) {
				sum += x;
				n++;
			}
		return n == 0 ? -1 : sum / n;
	}

	/**
	 * Five days from today, no clouds or rain; every part reads t except the day part, t + 10.
	 */
	private static WeatherWeek week(int t) {
		WeatherWeek week = new WeatherWeek();
		week.Random();
		week.setProviderId(3);
		for (int i = 0; i < 5; i++) {
			WeatherDay day = week.getDay(i);
			for (WeatherCard c : new WeatherCard[] {day.morning, day.day, day.evening, day.night}) {
				c.setTemperche(c == day.day ? t + 10 : t);
				c.cloudType = CloudType.none;
				c.precipitationType = PrecipitationType.none;
				c.isLighting = false;
			}
		}
		return week;
	}

	private static String weekJson() {
		StringBuilder json = new StringBuilder("{\"city\":\"Oslo\",\"provider\":3,\"days\":[");
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			String card = "{\"t\":-7}";
			json.append(i > 0 ? "," : "").append("{\"date\":\"")
					.append(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()))
					.append("\",\"morning\":" + card + ",\"day\":" + card + ",\"evening\":" + card + ",\"night\":" + card + "}");
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return json.append("]}").toString();
	}
}
