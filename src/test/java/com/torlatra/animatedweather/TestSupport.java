package com.torlatra.animatedweather;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.stubs.BitmapSurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

/**
 * What the tests and the start launcher share: a known week, the weather server stand-in, frames
 * of the stand-in screen and a pixel counter.
 */
public class TestSupport {
	/**
	 * Five days from firstDay days after today, provider 3, clear and dry, no lightning; part j
	 * (morning, day, evening, night) of day i reads t + 10 * j + i degrees Celsius.
	 */
	public static WeatherWeek week(int firstDay, int t) {
		WeatherWeek week = new WeatherWeek();
		week.Random();
		week.setProviderId(3);
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, firstDay);
		for (int i = 0; i < WeatherWeek.DAYS; i++) {
			WeatherDay day = week.getDay(i);
			day.date = date.getTime();
			WeatherCard[] cards = { day.morning, day.day, day.evening, day.night };
			for (int j = 0; j < cards.length; j++) {
				cards[j].setTemperche(t + 10 * j + i);
				cards[j].cloudType = CloudType.none;
				cards[j].precipitationType = PrecipitationType.none;
				cards[j].isLighting = false;
			}
			date.add(Calendar.DAY_OF_MONTH, 1);
		}
		return week;
	}

	/**
	 * The value of a field that o's class or one above it declares.
	 */
	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Runs stubs/weather-server on the port with its sample data and returns once it answers.
	 */
	public static Process startWeatherServer(int port) throws Exception {
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/weather-server/WeatherServer.java", String.valueOf(port), "stubs/weather-server/data")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return server;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		server.destroy();
		throw new IllegalStateException("weather server did not start");
	}

	/**
	 * The frame shown after ms more of animation.
	 */
	public static Bitmap frame(BitmapSurfaceHolder screen, long ms) throws Exception {
		Thread.sleep(ms);
		assertTrue("no frame", screen.waitForFrames(screen.getFrameCount() + 2, 10000));
		return screen.getBitmap();
	}

	/**
	 * Pixels of the given colour from left, top up to right, bottom (not included); colour 0
	 * counts the near-white ones (text and the navigator's marks).
	 */
	public static int count(Bitmap b, int color, int left, int top, int right, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++) {
				int c = b.getPixel(x, y);
				if (color != 0 ? c == color : Color.red(c) > 150 && Color.green(c) > 150 && Color.blue(c) > 150)
					n++;
			}
		return n;
	}
}
