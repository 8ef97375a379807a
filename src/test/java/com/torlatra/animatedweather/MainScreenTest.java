/*
 * Drives the beta AnimatedWeather activity end to end. A local HttpServer plays the weather
 * service, and the activity's CanvasSurfaceView draws into a 320x470 BitmapSurfaceHolder whose
 * frames the tests sample pixel by pixel. Keys and touches are sent straight to the activity and
 * view; menus, started intents and activity results go through Robolectric shadows. Updates run on
 * a thread named WebProviderUpdate, and waitUpdate joins it and drains the main looper before any
 * result is checked. setUp resets the settings and points ServerUrl at the local server.
 */
package com.torlatra.animatedweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.enums.WebStatus;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The weather screen as launched, its canvas scene drawn on the stand-in screen (320x470, density
 * 1): placeholders are solid colours, btn 3c5a8c at the middle, temp_back 703020 at the left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	/**
	 * near() accepts each channel within 11 of these. FEEDBACK is the colour checked at 80,268.
	 */
	private static final int BTN = 0x3c5a8c, TEMP_BACK = 0x703020, FEEDBACK = 0x8c3c5a;
	private HttpServer server;
	/**
	 * Request URIs in arrival order. The server's thread adds to this list while the test thread
	 * reads it.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<String>();
	/**
	 * Body for the next request; null makes the server answer 404 with no body. It is volatile
	 * because the test thread sets it and the server thread reads it.
	 */
	private volatile String answer = null;
	/**
	 * When set, each request waits on this latch until the test counts it down, which keeps an
	 * update in progress while the screen is checked.
	 */
	private volatile CountDownLatch hold = null;
	private AnimatedWeather act;
	/**
	 * Kept so a test can pause and resume the activity.
	 */
	private ActivityController<com.torlatra.animatedweather.beta.AnimatedWeather> ctl;
	private View view;
	/**
	 * tearDown fires its destruction so the drawing thread ends after each test.
	 */
	private BitmapSurfaceHolder screen;

	@Before
	public void setUp() throws Exception {
		// Settings are disposed and the stored weather reloaded, so each test begins from whatever
		// storage now holds.
		SettingsMng.instance().dispose();
		LocalDataMng.loadWeather();
		// The weather service: records each request, answers 404 or the week, waits while held.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			try {
				// Requests wait here until the test releases the latch.
				if (hold != null)
					hold.await();
			} catch (InterruptedException e) {
			}
			byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
			// For HttpServer, a length of -1 means no body follows; a 200 answer sends the exact
			// byte count.
			ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		SettingsMng s = SettingsMng.instance();
		// Port 0 above lets the system choose a free port, so the URL is built from the port
		// actually bound.
		s.setString(StringValue.ServerUrl, "http://localhost:" + server.getAddress().getPort() + "/");
		s.setBool(BoolValue.IsF, false);
		s.setBool(BoolValue.IsAutolocation, false);
		s.setString(StringValue.CityId, "oslo");
		s.setString(StringValue.CityName, "Oslo");
		// Provider 3 and city id "oslo" reach the server as /weather?provider=3&city=oslo.
		s.setInt(IntValue.ProviderId, 3);
	}

	@After
	public void tearDown() {
		// A test that hands the screen off elsewhere sets this field to null first.
		if (screen != null)
			screen.fireDestroyed();
		server.stop(0);
	}

	@Test
	public void storedWeekShowsBackgroundThermometerHeaderAndNavigator() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 5));
		start();
		toDay();
		Bitmap f = TestSupport.frame(screen, 2000);
		// The pixel at 300,330 samples the background and 5,210 the thermometer back.
		assertTrue(near(f, 300, 330, 0xa0522d));
		assertTrue(near(f, 5, 210, TEMP_BACK));
		// count with 0 counts near-white pixels in a box. More than 20 in this box shows the
		// thermometer reading; the next three boxes cover both header corners and the navigator at
		// the bottom.
		assertTrue(TestSupport.count(f, 0, 20, 215, 101, 244) > 20);
		assertTrue(TestSupport.count(f, 0, 2, 2, 61, 23) > 10);
		assertTrue(TestSupport.count(f, 0, 220, 2, 319, 23) > 10);
		assertTrue(TestSupport.count(f, 0, 150, 458, 171, 463) > 10);
		// The stored week is enough, so no request reaches the server.
		assertTrue(asked.isEmpty());

		// Back on screen after the fade, the reading shown is the one that fades out.
		Object termometr = TestSupport.field(TestSupport.field(act, "processor"), "termometr");
		String text = (String)TestSupport.field(termometr, "str_curent_data");
		assertTrue(text.startsWith("+15"));
		ctl.pause().resume();
		assertEquals(text, TestSupport.field(termometr, "str_curent_data"));
	}

	@Test
	public void noStoredWeekAsksForWeatherAndShowsDarkSceneWithUpdateButton() throws Exception {
		start();
		waitUpdate();
		assertEquals("/weather?provider=3&city=oslo", asked.get(0));
		toDay();
		Bitmap f = TestSupport.frame(screen, 1200);
		// A red channel under 60 at the background sample is what this test calls dark. The update
		// button shows at 90,205 and there is no thermometer back at 5,210.
		assertTrue(Color.red(f.getPixel(300, 330)) < 60);
		assertTrue(near(f, 90, 205, BTN));
		assertFalse(near(f, 5, 210, TEMP_BACK));
	}

	@Test
	public void keysAndGesturesMoveTimeDayAndFullMode() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 5));
		start();
		// Three left presses take the time back to morning. A marker at 40 means time 0.
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_LEFT);
		Bitmap morning = TestSupport.frame(screen, 2000);
		assertEquals(40, marker(morning), 3);
		// A drag of a quarter of the overflow moves on to the day part, whose card reads 10 more.
		touch(300, 120, 80, 120);
		Bitmap day = TestSupport.frame(screen, 1300);
		// The thermometer box must differ from the morning frame.
		assertFalse(same(morning, day, 0, 210, 120, 243));
		assertTrue(near(day, 5, 60, 0xa0522d));

		// After two up presses, the update button at 90,205 is gone. An upward swipe (y 300 to
		// 100) brings it back and a downward one hides it again.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertFalse(near(TestSupport.frame(screen, 400), 90, 205, BTN));
		touch(300, 300, 300, 100);
		assertTrue(near(TestSupport.frame(screen, 400), 90, 205, BTN));
		touch(300, 100, 300, 300);
		assertFalse(near(TestSupport.frame(screen, 400), 90, 205, BTN));
		// An up key shows the button just as the upward swipe did, and a down key hides it again.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(near(TestSupport.frame(screen, 400), 90, 205, BTN));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertFalse(near(TestSupport.frame(screen, 400), 90, 205, BTN));

		// Centre switches full mode. The navigator's box moves up from y 458 to 338, and the
		// 0xa0522d sample at 5,60 is gone.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		Bitmap full = TestSupport.frame(screen, 600);
		assertTrue(TestSupport.count(full, 0, 150, 338, 171, 343) > 10);
		assertFalse(near(full, 5, 60, 0xa0522d));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(TestSupport.count(TestSupport.frame(screen, 600), 0, 150, 458, 171, 463) > 10);
		// A tap at 280,200 enters full mode again, and a second tap leaves it, emptying the raised
		// navigator box.
		touch(280, 200, 280, 200);
		assertTrue(TestSupport.count(TestSupport.frame(screen, 600), 0, 150, 338, 171, 343) > 10);
		touch(280, 200, 280, 200);
		assertEquals(0, TestSupport.count(TestSupport.frame(screen, 600), 0, 150, 338, 171, 343));
	}

	@Test
	public void dayThreeOffersTheProVersionAndTheProviderSite() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 5));
		start();
		// Three up presses reach the day where a second button appears at 90,257 below the one at
		// 90,205.
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_UP);
		Bitmap f = TestSupport.frame(screen, 600);
		assertTrue(near(f, 90, 205, BTN));
		assertTrue(near(f, 90, 257, BTN));
		touch(160, 225, 160, 225);
		// The upper button opens the market details page and the lower one the web store page,
		// both for the same app id.
		assertEquals("market://details?id=com.torlatra.animatedweather", opened());
		touch(160, 277, 160, 277);
		assertEquals("https://play.google.com/store/apps/details?id=com.torlatra.animatedweather", opened());
		// The provider card shows here, but only the free build hands it taps.
		assertTrue(TestSupport.count(f, 0, 40, 56, 300, 112) > 20);
		touch(160, 84, 160, 84);
		assertNull(shadowOf(act).getNextStartedActivity());

		// Once another installer package is recorded, the test moves down and back up to this day,
		// and only the upper button shows.
		act.getPackageManager().setInstallerPackageName(act.getPackageName(), "com.amazon.venezia");
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_UP);
		f = TestSupport.frame(screen, 600);
		assertTrue(near(f, 90, 205, BTN));
		assertFalse(near(f, 90, 257, BTN));
	}

	/**
	 * On a display as wide as the rain sheet (1024 px), heavy rain still lets frames come.
	 */
	@Test
	@Config(qualifiers = "w1024dp-h470dp")
	public void heavyRainDrawsOnAScreenAsWideAsItsSheet() throws Exception {
		WeatherWeek week = TestSupport.week(0, 5);
		// Every part of every day gets heavy rain.
		for (int i = 0; i < WeatherWeek.DAYS; i++)
			for (WeatherCard c : new WeatherCard[] { week.getDay(i).morning, week.getDay(i).day, week.getDay(i).evening, week.getDay(i).night })
				c.precipitationType = PrecipitationType.rain_high;
		LocalDataMng.setWeather(week);
		start();
		// A draw thread caught in a loop holds the screen, so frames are awaited from aside, and
		// tearDown, which would join it, does not see the screen.
		BitmapSurfaceHolder shown = screen;
		screen = null;
		// Waits for five frames beyond the count so far, within 10 s. The 15-second bound on the
		// FutureTask fails the test instead of hanging it.
		FutureTask<Boolean> frames = new FutureTask<Boolean>(() -> shown.waitForFrames(shown.getFrameCount() + 5, 10000));
		new Thread(frames).start();
		assertTrue(frames.get(15, TimeUnit.SECONDS));
		shown.fireDestroyed();
	}

	@Test
	public void updateButtonHidesWhileUpdatingThenTheNewWeekShows() throws Exception {
		start();
		waitUpdate();
		toDay();
		assertTrue(near(TestSupport.frame(screen, 1200), 90, 205, BTN));
		// Holds the second request open so the screen can be checked while the update runs.
		hold = new CountDownLatch(1);
		answer = weekJson("Oslo", "{\"t\":-7}");
		// A tap inside the update button starts the update.
		touch(160, 225, 160, 225);
		Bitmap f = TestSupport.frame(screen, 400);
		assertFalse(near(f, 90, 205, BTN));
		// Polls for up to 200 × 50 ms = 10 s until the server has received the second request.
		for (int i = 0; i < 200 && asked.size() < 2; i++)
			Thread.sleep(50);
		assertEquals(2, asked.size());
		hold.countDown();
		waitUpdate();
		f = TestSupport.frame(screen, 1200);
		// Once the week with -7 everywhere arrives, the background and thermometer show and the
		// button is gone.
		assertTrue(near(f, 300, 330, 0xa0522d));
		assertTrue(near(f, 5, 210, TEMP_BACK));
		assertFalse(near(f, 90, 205, BTN));
	}

	@Test
	public void menuDemoPlaysUntilTouchedAndItsHeaderEndsIt() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 5));
		start();
		// A frame of the stored week, kept to compare the header and thermometer boxes against.
		Bitmap stored = TestSupport.frame(screen, 1200);
		menu(R.id.menu_demo);
		// A marker read soon after the demo starts must differ from one read later.
		int first = marker(TestSupport.frame(screen, 200));
		Bitmap demo = TestSupport.frame(screen, 1500);
		assertNotEquals(first, marker(demo));
		// The header reads "stop presentation", the thermometer the demo week.
		assertFalse(same(stored, demo, 0, 0, 200, 24));
		assertFalse(same(stored, demo, 0, 210, 120, 243));
		touch(280, 200, 280, 200);
		touch(280, 200, 280, 200);
		// After the two taps, the marker stays put between frames.
		int stopped = marker(TestSupport.frame(screen, 1200));
		assertEquals(stopped, marker(TestSupport.frame(screen, 800)));

		// While the demo runs, the header tap only ends it: the setting is cleared and no activity
		// starts.
		touch(10, 12, 10, 12);
		assertFalse(SettingsMng.instance().getBool(BoolValue.IsDemo));
		assertNull(shadowOf(act).getNextStartedActivity());
		Bitmap back = TestSupport.frame(screen, 1200);
		assertFalse(same(demo, back, 0, 0, 200, 24));
		assertFalse(same(demo, back, 0, 210, 120, 243));
		// With the demo over, the same tap opens the city search.
		touch(10, 12, 10, 12);
		assertEquals(SearchCityActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuChangesTheBackgroundAndShowsAPickedImage() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 5));
		start();
		toDay();
		assertTrue(near(TestSupport.frame(screen, 1200), 300, 330, 0xa0522d));
		menu(R.id.panorama_3);
		// panorama_3 puts the ocean drawable's corner colour at the background sample.
		assertTrue(near(TestSupport.frame(screen, 300), 300, 330, ResourceManager.getBitmap(R.drawable.ocean).getPixel(0, 0)));
		pick(Color.GREEN);
		assertTrue(near(TestSupport.frame(screen, 300), 300, 330, Color.GREEN));
		// A second pick shows too; Back from the picker changes nothing.
		pick(Color.BLUE);
		assertTrue(near(TestSupport.frame(screen, 300), 300, 330, Color.BLUE));
		menu(R.id.item_select_image);
		// A cancelled pick result leaves the blue image in place.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(near(TestSupport.frame(screen, 300), 300, 330, Color.BLUE));
	}

	@Test
	public void pickedCityBringsItsWeatherToTheScene() throws Exception {
		start();
		waitUpdate();
		// The first request (index 0) went to /weather, so the search request follows at index 1.
		SearchCityActivity search = openSearch();
		ListView list = (ListView)search.findViewById(R.id.TxtList);
		// An empty search field gives the select-city toast and sends no request.
		search.findViewById(R.id.BtnSearch).performClick();
		assertEquals(search.getString(R.string.select_city_eng), ShadowToast.getTextOfLatestToast());
		answer = "[{\"id\":\"boston\",\"name\":\"Boston\"}]";
		((EditText)search.findViewById(R.id.TxtCity)).setText("bos");
		search.findViewById(R.id.BtnSearch).performClick();
		// The list fills from another thread's result, so the loop sleeps and idles the main
		// looper until it does, for up to 10 s.
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("/search?name=bos", asked.get(1));
		assertEquals("Boston", list.getAdapter().getItem(0));

		// Autolocation is turned on first, so the test can see that picking a city turns it off.
		SettingsMng.instance().setBool(BoolValue.IsAutolocation, true);
		answer = weekJson("Boston", "{\"t\":-7}");
		shadowOf(list).performItemClick(0);
		assertEquals("boston", SettingsMng.instance().getString(StringValue.CityId));
		assertFalse(SettingsMng.instance().getBool(BoolValue.IsAutolocation));
		// Delivers the search's result to the weather screen, which then fetches Boston's week.
		returnFrom(search);
		waitUpdate();
		assertEquals("/weather?provider=3&city=boston", asked.get(2));
		assertEquals(-7, LocalDataMng.getWeather().getDay(0).morning.getTemperche());
		toDay();
		Bitmap f = TestSupport.frame(screen, 1200);
		assertTrue(near(f, 300, 330, 0xa0522d));
		assertTrue(near(f, 5, 210, TEMP_BACK));

		// Back from the search fetches nothing; the autolocation button asks for the location.
		touch(10, 12, 10, 12);
		// A cancelled search result triggers no request.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		search = openSearch();
		search.findViewById(R.id.buttonAutolocation).performClick();
		// The autolocation button sets the flag and clears the city id.
		assertTrue(SettingsMng.instance().getBool(BoolValue.IsAutolocation));
		assertEquals("", SettingsMng.instance().getString(StringValue.CityId));
		returnFrom(search);
		waitUpdate();
		// No request reaches the server, and the update ends as LOCATION_NOT_FOUND.
		assertEquals(3, asked.size());
		assertEquals(WebStatus.LOCATION_NOT_FOUND, WebProvider.getLastWeatherStatus());
	}

	@Test
	public void refusedAnswerKeepsTheCityAndTheStoredWeek() throws Exception {
		WeatherWeek stored = TestSupport.week(0, 5);
		LocalDataMng.setWeather(stored);
		start();
		// An answer for another city whose every card is the empty object.
		answer = weekJson("Boston", "{}");
		act.updateWeather();
		waitUpdate();
		assertEquals(1, asked.size());
		// The answer is refused, leaving the city name and the very same stored week object in
		// place.
		assertEquals(WebStatus.ERROR_CONNECTING, WebProvider.getLastWeatherStatus());
		assertEquals("Oslo", SettingsMng.instance().getString(StringValue.CityName));
		assertSame(stored, LocalDataMng.getWeather());
	}

	@Test
	public void feedbackButtonSendsText() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 5));
		start();
		assertTrue(near(TestSupport.frame(screen, 300), 80, 268, FEEDBACK));
		touch(80, 268, 80, 268);
		Intent sent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		// The shared text must not be empty.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
	}

	/**
	 * Launches the screen and hands its view the stand-in screen, as the real surface would.
	 */
	private void start() {
		// setup() runs the activity through create, start and resume.
		ctl = Robolectric.buildActivity(com.torlatra.animatedweather.beta.AnimatedWeather.class).setup();
		act = ctl.get();
		// The content view's first child is the CanvasSurfaceView.
		view = ((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
		screen = new BitmapSurfaceHolder(320, 470);
		((CanvasSurfaceView)view).setSurfaceHolder(screen);
		// Created and then changed are fired in the order a surface reports them.
		screen.fireCreated();
		screen.fireChanged();
	}

	/**
	 * Picks the item from the screen's options menu as its xml builds it.
	 */
	private void menu(int id) {
		// A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill. Both calls must
		// report that they handled it.
		Menu menu = new PopupMenu(act, view).getMenu();
		assertTrue(act.onCreateOptionsMenu(menu));
		assertTrue(act.onOptionsItemSelected(menu.findItem(id)));
	}

	/**
	 * Picks an image of one colour in the system's image picker.
	 */
	private void pick(int color) throws Exception {
		menu(R.id.item_select_image);
		ShadowActivity.IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		// A 640x470 image of one colour is saved as a PNG in the cache dir and returned as a file
		// Uri with RESULT_OK.
		Bitmap image = Bitmap.createBitmap(640, 470, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		File file = new File(act.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(act).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/**
	 * The city header's tap opens the search screen.
	 */
	private SearchCityActivity openSearch() {
		touch(10, 12, 10, 12);
		// peek leaves the intent queued, so returnFrom can take it later with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(act).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SearchCityActivity.class, intent).setup().get();
	}

	private void returnFrom(SearchCityActivity search) {
		assertTrue(search.isFinishing());
		Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
		// The search's own result code and intent are delivered to the weather screen.
		shadowOf(act).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	private void waitUpdate() throws Exception {
		// The update thread posts the new week to the UI thread as its last step.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("WebProviderUpdate".equals(t.getName()))
				t.join(10000);
		// Each WebProviderUpdate thread is joined for up to 10 s, and idling then runs the step it
		// posted.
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
		// Only onKeyDown is called; no key-up follows.
		act.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private void touch(float x, float y, float x2, float y2) {
		// All three events carry time 0. A tap is a move to the same point.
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
		// Each channel must lie within 11 of the target; alpha is ignored.
		return Math.abs(Color.red(c) - Color.red(rgb)) < 12 && Math.abs(Color.green(c) - Color.green(rgb)) < 12
				&& Math.abs(Color.blue(c) - Color.blue(rgb)) < 12;
	}

	/**
	 * Whether the boxes show the same text: their near-white pixels match but for a tenth (edges
	 * blend with what lies below).
	 */
	private static boolean same(Bitmap a, Bitmap b, int l, int t, int r, int bottom) {
		int n = 0, differ = 0;
		for (int y = t; y <= bottom; y++)
			for (int x = l; x <= r; x++) {
				// n counts near-white pixels in a, and differ counts pixels where a and b disagree
				// on being near-white. With 200 near-white pixels, up to 20 may differ.
				n += TestSupport.count(a, 0, x, y, x + 1, y + 1);
				differ += TestSupport.count(a, 0, x, y, x + 1, y + 1) != TestSupport.count(b, 0, x, y, x + 1, y + 1) ? 1 : 0;
			}
		return differ * 10 <= n;
	}

	/**
	 * Centre of the time marker on the handle's lower edge: 40 + time * 240.
	 */
	private static int marker(Bitmap b) {
		int sum = 0, n = 0;
		// Scans row 468 across the 320-pixel width and returns the mean x of its near-white
		// pixels, or -1 when there are none. 280 means time 1.
		for (int x = 0; x < 320; x++)
			if (TestSupport.count(b, 0, x, 468, x + 1, 469) > 0) {
				sum += x;
				n++;
			}
		return n == 0 ? -1 : sum / n;
	}

	/**
	 * The server's answer for the city: five days from today, every part the given card.
	 */
	private static String weekJson(String city, String card) {
		// Dates are today and the next four days as yyyy-MM-dd in a US locale. With card {"t":-7},
		// every part of every day reads -7.
		StringBuilder json = new StringBuilder("{\"city\":\"" + city + "\",\"provider\":3,\"days\":[");
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			json.append(i > 0 ? "," : "").append("{\"date\":\"")
					.append(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()))
					.append("\",\"morning\":" + card + ",\"day\":" + card + ",\"evening\":" + card + ",\"night\":" + card + "}");
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return json.append("]}").toString();
	}
}
