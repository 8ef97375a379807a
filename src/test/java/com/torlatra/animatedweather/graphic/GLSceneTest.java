/*
 * Tests the OpenGL scene as the app builds it, under Robolectric with GLStub standing in for the
 * GL context. startScene stores a week, builds a GLGraphicProcessor on a plain activity with a
 * proxy that records feedback actions, then pulls the renderer out of the view and calls
 * surfaceCreated and sizeChanged itself. frames then alternates calcFrame and drawFrame.
 * Assertions read GLSpriteFactory's static sprite list by reflection, together with the stub's
 * record of live textures, drawn textures and their alphas. Because that registry is static,
 * resetFactory clears it before each test.
 */
package com.torlatra.animatedweather.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.TestSupport;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.gl.GLStringChanger;
import com.torlatra.animatedweather.graphic.gl.OpenGLSurfaceView;
import com.torlatra.animatedweather.graphic.gl.SimpleGLRenderer;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.stubs.GLStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OpenGL scene as the activity joins it: GLGraphicProcessor's view carries SimpleGLRenderer,
 * which the tests drive with the GL stand-in in place of the EGL thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLSceneTest {
	/**
	 * Shared by every call in a test, so liveTextures, drawnTextures and drawnAlphas build up
	 * until a test clears them.
	 */
	private final GLStub gl = new GLStub();
	/**
	 * Names of the IFeedbackAction methods the scene calls, in call order; the proxy in startScene
	 * appends to it.
	 */
	private final List<String> actions = new ArrayList<String>();
	private GLGraphicProcessor processor;
	private OpenGLSurfaceView.Renderer renderer;
	private WeatherWeek week;

	/**
	 * The sprite registry and its GL are static; a test starts with neither.
	 */
	@Before
	public void resetFactory() {
		// Shutdown comes first, so sprites an earlier test registered are dropped before the
		// factory is initialised again.
		GLSpriteFactory.shutdown(gl);
		GLSpriteFactory.init(null, null);
	}

	/** The temperature of day i, part j as the scene writes it, in the unit set. */
	private String t(int i, int j) {
		WeatherDay d = week.getDay(i);
		// j selects the part: 0 morning, 1 day, 2 evening, 3 night. For example, t(1, 1) is the
		// daytime card of week day 1, prefixed with "+" as the scene writes it.
		return "+" + (j == 0 ? d.morning : j == 1 ? d.day : j == 2 ? d.evening : d.night).getTemperche();
	}

	/** The renderer the view's EGL thread would drive. */
	private static OpenGLSurfaceView.Renderer rendererOf(View view) throws Exception {
		// Read through TestSupport.field from the view's private _renderer field.
		return (OpenGLSurfaceView.Renderer) TestSupport.field(view, "_renderer");
	}

	/**
	 * Every part of the stored week has the given clouds.
	 */
	private void startScene(CloudType clouds) throws Exception {
		// The clouds are set and the week is stored before the processor exists, so the scene
		// starts with this data.
		week = TestSupport.week(0, 1);
		for (int i = 0; i < WeatherWeek.DAYS; i++) {
			WeatherDay d = week.getDay(i);
			for (WeatherCard c : new WeatherCard[] { d.morning, d.day, d.evening, d.night })
				c.cloudType = clouds;
		}
		LocalDataMng.setWeather(week);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Each call on the proxy only records the method's name and returns null, which suits void
		// methods only.
		IFeedbackAction rec = (IFeedbackAction) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IFeedbackAction.class }, (p, m, a) -> {
					actions.add(m.getName());
					return null;
				});
		processor = new GLGraphicProcessor(act, rec);
		renderer = rendererOf(processor.getView());
		// Called in the order an EGL thread would use: surface first, then size. Sprites are
		// created here, so tests can inspect them before any frame.
		renderer.surfaceCreated(gl);
		// The viewport is the animation area, not the full screen height.
		renderer.sizeChanged(gl, ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea());
	}

	/**
	 * Each step advances 50 and then draws, so frames(20) covers 1000.
	 */
	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			renderer.calcFrame(50);
			renderer.drawFrame(gl);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<GLSprite> sprites() throws Exception {
		// Copies the static list, so sprites created or dropped by later frames do not change the
		// snapshot.
		Field f = GLSpriteFactory.class.getDeclaredField("textures");
		f.setAccessible(true);
		return new ArrayList<GLSprite>((List<GLSprite>) f.get(null));
	}

	/**
	 * Bitmap sprites return null from getString and are skipped, so only text sprites are kept.
	 */
	private static List<String> texts() throws Exception {
		List<String> texts = new ArrayList<String>();
		for (GLSprite s : sprites())
			if (s.getString() != null)
				texts.add(s.getString());
		return texts;
	}

	/** The thermometer's texts: a temperature followed by the degree sign and unit. */
	private static List<String> thermometer() throws Exception {
		// A fresh WeatherCard gives the current unit, so this follows the IsF setting. Texts
		// ending in degree sign plus unit are the thermometer's, and stripping the suffix leaves
		// e.g. "+5".
		String unit = "\u00B0" + new WeatherCard().getTempercheEd();
		List<String> shown = new ArrayList<String>();
		for (String s : texts())
			if (s.endsWith(unit))
				shown.add(s.substring(0, s.length() - unit.length()));
		return shown;
	}

	private void key(int code) {
		// Goes through the processor's key handler, not through the view.
		processor.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private void tap(float x, float y) {
		View v = processor.getView();
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point and time make one tap for the view's touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void activityShowsGLSceneWhenDeviceHasOpenGLES() throws Exception {
		LocalDataMng.setWeather(TestSupport.week(0, 1));
		ConfigurationInfo info = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so this reports OpenGL ES
		// 1.0.
		info.reqGlEsVersion = 0x10000;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		Activity act = Robolectric.setupActivity(com.torlatra.animatedweather.beta.AnimatedWeather.class);
		// The first child of the content frame is the view the activity set.
		View view = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof OpenGLSurfaceView);
		assertTrue(rendererOf(view) instanceof SimpleGLRenderer);
	}

	@Test
	public void rendererUploadsDrawsInOrderAndFreesTextures() throws Exception {
		startScene(CloudType.none);
		List<GLSprite> made = sprites();
		// The text sprite already exists after surfaceCreated, before any frame is drawn.
		assertTrue(texts().contains(ResourceManager.getText(R.string.onOther)));
		for (GLSprite s : made)
			assertTrue(gl.liveTextures.contains(s.getTextureName()));

		frames(1);
		// Maps texture names back to resource ids, so the draw record can be compared with
		// drawables.
		Map<Integer, Integer> resOf = new HashMap<Integer, Integer>();
		for (GLSprite s : sprites())
			resOf.put(s.getTextureName(), s.getResourceId());
		List<Integer> drawn = new ArrayList<Integer>();
		for (int name : gl.drawnTextures)
			drawn.add(resOf.get(name));
		// Background (the bitmap sprite), thermometer, feedback button, navigator's day card, info.
		assertEquals(Integer.valueOf(Integer.MIN_VALUE + 1), drawn.get(0));
		// For each neighbouring pair, the earlier id must be drawn and its first draw must come
		// before the later one's. This also proves the later id was drawn.
		int[] order = { R.drawable.temp_back, R.drawable.btn_feedback, R.drawable.icon_0, R.drawable.label };
		for (int i = 1; i < order.length; i++)
			assertTrue(drawn.indexOf(order[i - 1]) >= 0 && drawn.indexOf(order[i - 1]) < drawn.indexOf(order[i]));

		// Shutdown must delete every texture it uploaded from the stub.
		renderer.shutdown(gl);
		assertTrue(gl.liveTextures.isEmpty());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void buttonsAreScaledByDensity() throws Exception {
		startScene(CloudType.none);
		// xhdpi means density 2, so each button's drawn width must be twice its bitmap width.
		for (GLSprite s : sprites())
			if (s.getResourceId() == R.drawable.btn || s.getResourceId() == R.drawable.btn_feedback)
				assertEquals(s.getRealWidth() * 2, s.getWidth(), 0.01f);
	}

	@Test
	public void touchesAndKeysRouteToTheSprites() throws Exception {
		startScene(CloudType.none);
		float d = ResourceManager.getDensity();
		float h = ResourceManager.getHeightOfAnimationArea();
		// A quarter of the width, one column per week card in the navigator.
		float card = ResourceManager.getWidth() / 4f;
		// Three steps left reach the morning from any part; 40 frames let the glide finish,
		// leaving day 0 morning on the thermometer.
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_LEFT);
		frames(40);
		assertEquals(Arrays.asList(t(0, 0)), thermometer());
		// Right moves to the next part and up to the next day, so day 1's daytime card is shown.
		// Down then returns to day 0 with the same part.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_UP);
		frames(40);
		assertEquals(Arrays.asList(t(1, 1)), thermometer());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		frames(20);
		assertEquals(Arrays.asList(t(0, 1)), thermometer());

		// Centre opens both panels fully: the city header moves below the open info panel, and
		// the navigator shows the week cards at the bottom.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		frames(20);
		// With the info panel open, this point lands on the city header, which calls goToSearch.
		tap(5 * d, 110 * d + 12 * d);
		// Tapping the second week card selects day 1; the part stays daytime, hence t(1, 1).
		tap(card * 1.5f, h - 30 * d);
		frames(20);
		assertEquals(Arrays.asList(t(1, 1)), thermometer());
		// A second tap on the already selected card calls goToWebPage; the next tap hits the
		// feedback button.
		tap(card * 1.5f, h - 30 * d);
		tap(10 * d, h * 0.56f + 24 * d);
		assertEquals(Arrays.asList("goToSearch", "goToWebPage", "sendFeedback"), actions);

		// Centre again closes the panels, so the same header tap now reaches nothing and no action
		// is added.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		frames(20);
		tap(5 * d, 110 * d + 12 * d);
		assertEquals(3, actions.size());
	}

	@Test
	public void storedWeekShowsItsTemperaturesCloudsAndDay3TheUpsell() throws Exception {
		startScene(CloudType.medium);
		frames(20);
		// GL's y runs up from the bottom: the last cloud row drawn lies inside the area.
		float h = ResourceManager.getHeightOfAnimationArea();
		// The loop keeps the last cloud sprite in the registry.
		GLSprite cloud = null;
		for (GLSprite s : sprites())
			if (s.getResourceId() == R.drawable.clouds)
				cloud = s;
		assertTrue(gl.drawnTextures.contains(cloud.getTextureName()));
		assertTrue(cloud.y >= 0 && cloud.y + cloud.getHeight() <= h);
		List<String> texts = texts();
		String deg = "\u00B0";
		// Day 0 shows its four parts; day 1 shows its day and night readings joined by "/".
		assertTrue(texts.containsAll(Arrays.asList(t(0, 0) + deg, t(0, 1) + deg, t(0, 2) + deg, t(0, 3) + deg,
				t(1, 1) + deg + "/" + t(1, 3) + deg)));
		List<String> therm = thermometer();
		assertEquals(1, therm.size());
		// Exactly one reading is on the thermometer, and it is one of day 0's parts.
		assertTrue(Arrays.asList(t(0, 0), t(0, 1), t(0, 2), t(0, 3)).contains(therm.get(0)));

		// Three steps up move to week day 3, where the upsell replaces the data.
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_UP);
		frames(20);
		// The record is cleared so that the single next frame can be examined on its own.
		gl.drawnTextures.clear();
		gl.drawnAlphas.clear();
		frames(1);
		assertTrue(thermometer().isEmpty());
		// The sun and moon, hidden with the data, have faded out.
		List<Integer> sky = new ArrayList<Integer>();
		for (GLSprite s : sprites())
			if (Arrays.asList(R.drawable.old_sun, R.drawable.moon, R.drawable.moon_santa, R.drawable.moon_halloween).contains(s.getResourceId()))
				sky.add(s.getTextureName());
		int seen = 0;
		for (int i = 0; i < gl.drawnTextures.size(); i++)
			if (sky.contains(gl.drawnTextures.get(i))) {
				// Every draw of a sun or moon texture in that frame must have alpha 0.
				assertEquals(0f, gl.drawnAlphas.get(i), 0.01f);
				seen++;
			}
		assertTrue(seen > 0);
		List<String> drawn = new ArrayList<String>();
		for (GLSprite s : sprites())
			if (s.getString() != null && gl.drawnTextures.contains(s.getTextureName()))
				drawn.add(s.getString());
		assertTrue(drawn.containsAll(Arrays.asList(ResourceManager.getText(R.string.onMarket),
				ResourceManager.getText(R.string.onOther), ResourceManager.getText(R.string.onlyInPro),
				ResourceManager.getText(R.string.proEnch), ResourceManager.getText(R.string.buy))));

		float d = ResourceManager.getDensity();
		float x = ResourceManager.getWidth() / 2f;
		// The two taps at the upsell's button heights must call buyOnMarket and then buyOnWeb, in
		// that order.
		tap(x, h * 0.38f + 24 * d);
		tap(x, h * 0.50f + 24 * d);
		assertEquals(Arrays.asList("buyOnMarket", "buyOnWeb"), actions);
	}

	/**
	 * A new text fades in while the old one fades out; the old sprite's texture is freed when the
	 * fade ends, and an unchanged text starts nothing.
	 */
	@Test
	public void stringChangerCrossfadesAndFreesTheOldText() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).get();
		GLSpriteFactory.init(act, gl);
		// 500 is the fade length that calculate counts against.
		GLStringChanger text = new GLStringChanger(500, new Paint(), Paint.Align.LEFT, 0, 0);
		text.update("old");
		// One full fade length, so "old" is shown fully and is the only texture drawn.
		text.calculate(500);
		text.draw(gl);
		int old = gl.drawnTextures.get(0);

		text.update("new");
		// 125 of 500 gives the old text alpha 1 - 0.25 = 0.75 and the new one 0.25, with the old
		// text drawn first.
		text.calculate(125);
		gl.drawnTextures.clear();
		gl.drawnAlphas.clear();
		text.draw(gl);
		assertEquals(old, (int) gl.drawnTextures.get(0));
		assertEquals(Arrays.asList(0.75f, 0.25f), gl.drawnAlphas);

		// The same text again starts no new fade. 125 + 375 = 500 ends the current fade, so the
		// old texture is deleted and only "new" remains, at alpha 1.
		text.update("new");
		text.calculate(375);
		gl.drawnTextures.clear();
		gl.drawnAlphas.clear();
		text.draw(gl);
		assertFalse(gl.liveTextures.contains(old));
		assertEquals(Arrays.asList(1f), gl.drawnAlphas);
		assertEquals(Arrays.asList("new"), texts());

		// Each new context hands out names from 1 again, and its first upload takes its name.
		GLStub next = gl;
		// Each round shuts down the previous context and starts a new stub. The first string
		// sprite created must hold a texture name that is live in that stub.
		for (String s : new String[] { "a", "b" }) {
			GLSpriteFactory.shutdown(next);
			next = new GLStub();
			GLSpriteFactory.init(act, next);
			assertTrue(next.liveTextures.contains(GLSpriteFactory.createStringSprite(s, new Paint()).getTextureName()));
		}
	}
}
