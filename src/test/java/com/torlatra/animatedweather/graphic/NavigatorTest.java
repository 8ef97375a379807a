/*
 * Checks the day navigator's rules on both the canvas DayNavigatorSprite and the GL
 * GLDayNavigatorSprite, running each test body once per kind. Nav wraps either sprite, calls its
 * methods by name through reflection, and records what its listener reports: the last card and
 * day, how many changes there were, the reported time and the web requests. Tests first call
 * morning, which loads the week and steps back to the morning of today. Time is then advanced with
 * run, or directly through calculate.
 */
package com.torlatra.animatedweather.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.TestSupport;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.graphic.gl.sprite.GLDayNavigatorSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.DayNavigatorSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The day navigator's rules, canvas and GL alike, driven as the processors drive them. Each week
 * starts yesterday, so the navigator's today is week day 1.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest
{
	/**
	 * One navigator with a listener that records the last report; calculate takes seconds here.
	 */
	static class Nav
	{
		/**
		 * day and time start at -1, meaning nothing has been reported yet.
		 */
		final Object sprite;
		final boolean gl;
		WeatherCard card;
		int day = -1;
		int changes;
		int web;
		float time = -1;
		
		Nav(boolean gl)
		{
			this.gl = gl;
			if (gl)
			{
				GLDayNavigatorSprite s = new GLDayNavigatorSprite();
				s.SetOnWeatherChangeListner(new GLDayNavigatorSprite.GLOnWeatherChangeListner() {
					public void weatherChange(WeatherCard w, int d) { changed(w, d); }
					public void dayChange(float t) { time = t; }
					public void goToWeb() { web++; }
				});
				sprite = s;
			}
			else
			{
				DayNavigatorSprite s = new DayNavigatorSprite();
				s.SetOnWeatherChangeListner(new DayNavigatorSprite.OnWeatherChangeListner() {
					public void weatherChange(WeatherCard w, int d) { changed(w, d); }
					public void dayChange(float t) { time = t; }
					public void goToWeb() { web++; }
				});
				sprite = s;
			}
		}
		
		/**
		 * Counts every weatherChange, so tests can check that a move inside one band reports
		 * nothing.
		 */
		void changed(WeatherCard w, int d)
		{
			card = w;
			day = d;
			changes++;
		}
		
		/**
		 * The first public method with a matching name and argument count is used, with boxed
		 * arguments unboxed by reflection. If none matches, an IllegalArgumentException is thrown.
		 */
		Object call(String name, Object... args)
		{
			try
			{
				for (Method m : sprite.getClass().getMethods())
					if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
						return m.invoke(sprite, args);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			throw new IllegalArgumentException(name);
		}
		
		void run(float seconds)
		{
			// Twenty steps per simulated second. The GL sprite takes 50 per step and the canvas
			// sprite 0.05, a thousand times less, so run(2) is 40 steps for either.
			for (int i = 0; i < seconds * 20; i++)
				call("calculate", gl ? 50f : 0.05f);
		}
		
		void tap(float x, float y)
		{
			// A tap is onDown followed by onUp at the same point.
			call("onDown", x, y);
			call("onUp", x, y);
		}
		
		/**
		 * Back to the morning of today; the start part follows the clock.
		 */
		Nav morning(WeatherWeek w)
		{
			call("update", w);
			// There are four parts, so three steps back reach the morning from any part; two
			// seconds let the glide settle.
			for (int i = 0; i < 3; i++)
				call("prevDayPos");
			run(2);
			return this;
		}
	}
	
	/**
	 * Canvas first, then GL.
	 */
	private static final boolean[] BOTH = {false, true};
	
	private static float d()
	{
		return ResourceManager.getDensity();
	}
	
	@Test
	public void bandsPickTheCardAndReportOnlyChanges()
	{
		for (boolean gl : BOTH)
		{
			WeatherWeek w = TestSupport.week(-1, 0);
			Nav n = new Nav(gl).morning(w);
			WeatherDay today = w.getDay(1);
			assertSame(today.morning, n.card);
			assertEquals(0, n.day);
			
			int changes = n.changes;
			// Bands: up to 0.16 is morning, 0.17 to 0.49 is day, 0.5 starts evening and 0.84 is
			// night. The time is always reported, but a card only when its band changes, which
			// makes three changes here.
			n.call("onSwip", 0.16f);
			assertEquals(0.16f, n.time, 1e-4);
			assertEquals(changes, n.changes);
			n.call("onSwip", 0.17f);
			assertSame(today.day, n.card);
			n.call("onSwip", 0.49f);
			assertEquals(changes + 1, n.changes);
			n.call("onSwip", 0.5f);
			assertSame(today.evening, n.card);
			n.call("onSwip", 0.84f);
			assertSame(today.night, n.card);
			assertEquals(changes + 3, n.changes);
			
			// A new week is reported even when day and band stay.
			WeatherWeek other = TestSupport.week(-1, 0);
			// The same day and band with a different week object still report a change; a null
			// week reports a null card.
			n.call("update", other);
			assertSame(other.getDay(1).night, n.card);
			n.call("update", (WeatherWeek)null);
			assertNull(n.card);
		}
	}
	
	@Test
	public void stepsAreClampedAndFourthDayIsLockedInState0()
	{
		for (boolean gl : BOTH)
		{
			WeatherWeek w = TestSupport.week(-1, 0);
			Nav n = new Nav(gl).morning(w);
			// Five steps forward stop at night (time 1); one step back gives evening at 2/3, so
			// the parts sit at 0, 1/3, 2/3 and 1.
			for (int i = 0; i < 5; i++)
				n.call("nextDayPos");
			n.run(2);
			assertEquals(1f, n.time, 1e-6);
			assertSame(w.getDay(1).night, n.card);
			n.call("prevDayPos");
			n.run(1);
			assertEquals(2f / 3f, n.time, 1e-6);
			assertSame(w.getDay(1).evening, n.card);
			
			// Week steps keep the part, so day 1 of the navigator is week day 2 evening. Three
			// more steps reach day 3, and five back stop at day 0.
			n.call("nextWeekPos");
			assertEquals(1, n.day);
			assertSame(w.getDay(2).evening, n.card);
			n.call("nextWeekPos");
			n.call("nextWeekPos");
			n.call("nextWeekPos");
			// Day 3 is week day 4, which has data, but state 0 keeps it locked.
			assertEquals(3, n.day);
			assertNull(n.card);
			for (int i = 0; i < 5; i++)
				n.call("prevWeekPos");
			assertEquals(0, n.day);
			assertSame(w.getDay(1).evening, n.card);
		}
	}
	
	@Test
	public void tapsSelectDayAndPartAndOpenTheWeb() throws Exception
	{
		for (boolean gl : BOTH)
		{
			WeatherWeek w = TestSupport.week(-1, 0);
			Nav n = new Nav(gl).morning(w);
			n.call("setPos", 2);
			n.run(1);
			assertEquals(2, n.call("getPos"));
			float h = ResourceManager.getHeightOfAnimationArea();
			float col = ResourceManager.getWidth() / 4f;
			// The week cards' row lies 10dp above the bottom and the part row 98dp above it.
			float weekRow = h - 10 * d();
			float dayRow = h - 98 * d();
			
			// 2.5 columns is the third card (navigator day 2, week day 3); the part falls back to
			// morning.
			n.tap(2.5f * col, weekRow);
			assertEquals(2, n.day);
			assertSame(w.getDay(3).morning, n.card);
			if (!gl)
			{
				// Two half-second frames end the card's one-second fade on the new day.
				n.call("calculate", 0.5f);
				n.call("calculate", 0.5f);
				assertSame(w.getDay(3).morning, TestSupport.field(((Object[])TestSupport.field(n.sprite, "dayCards"))[0], "curent_data"));
			}
			assertEquals(0, n.web);
			// A tap on the card already selected asks for the web page and keeps the day.
			n.tap(2.5f * col, weekRow);
			assertEquals(1, n.web);
			assertEquals(2, n.day);
			
			// The fourth column of the part row selects night, reached after the glide.
			n.tap(3.5f * col, dayRow);
			n.run(2);
			assertEquals(1f, n.time, 1e-6);
			assertSame(w.getDay(3).night, n.card);
			
			// A press dragged 60dp away does nothing.
			n.call("onDown", 0.5f * col, weekRow);
			n.call("onMove", 0.5f * col + 60 * d(), weekRow);
			n.call("onUp", 0.5f * col + 60 * d(), weekRow);
			assertEquals(2, n.day);
			
			// Above the open panel (140dp) nothing is taken.
			assertEquals(false, n.call("onDown", col, h - 150 * d()));
		}
	}
	
	@Test
	public void swipeMovesFromItsStartAndGlidesToTheNearestPart()
	{
		for (boolean gl : BOTH)
		{
			WeatherWeek w = TestSupport.week(-1, 0);
			Nav n = new Nav(gl).morning(w);
			// A swipe value is an offset from where the swipe started, not a sum of steps: 0.3 and
			// then 0.45 give 0.45. Stopping glides to the nearest part, 1/3.
			n.call("onSwip", 0.3f);
			n.call("onSwip", 0.45f);
			assertEquals(0.45f, n.time, 1e-6);
			n.call("onStopSwip");
			n.run(1);
			assertEquals(1f / 3f, n.time, 1e-6);
			assertSame(w.getDay(1).day, n.card);
			
			n.call("onSwip", 0.2f);
			// The new swipe starts from 1/3, so 0.2 gives about 0.533, and 0.9 is clamped to 1.
			assertEquals(1f / 3f + 0.2f, n.time, 1e-6);
			n.call("onSwip", 0.9f);
			assertEquals(1f, n.time, 1e-6);
			n.call("onStopSwip");
			n.run(1);
			assertEquals(1f, n.time, 1e-6);
		}
	}
	
	@Test
	public void demoRunsDayAfterDayUntilStopped()
	{
		for (boolean gl : BOTH)
		{
			WeatherWeek w = TestSupport.week(-1, 0);
			Nav n = new Nav(gl).morning(w);
			// The demo takes five seconds for half a day, so after 11 s in total it is on day 1,
			// reported as week day 2 morning. After stopDemo it glides back to 0 and stays there.
			n.call("startDemo");
			n.run(5);
			assertEquals(0.5f, n.time, 0.02);
			assertEquals(0, n.day);
			n.run(6);
			assertEquals(1, n.day);
			assertSame(w.getDay(2).morning, n.card);
			
			n.call("stopDemo");
			n.run(2);
			assertEquals(0f, n.time, 1e-6);
			n.run(5);
			assertEquals(0f, n.time, 1e-6);
			assertEquals(1, n.day);
		}
	}
}
