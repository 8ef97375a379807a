/*
 * Runs the whole app once under Robolectric with native graphics and writes PNGs of what it draws.
 * It starts the local weather server on a free port and points the settings singleton at it. It
 * then launches the main activity and waits for its fetch, and renders the main view, both widget
 * sizes and the live wallpaper engine into bitmap-backed holders. The server URL, autolocation and
 * city must be set before the activity is built, because every later step reads them from the
 * shared settings. The finally block destroys the server process whichever step fails.
 */
package com.torlatra.animatedweather;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.enums.WebStatus;
import com.torlatra.animatedweather.graphic.standart.CanvasSurfaceView;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.StringValue;
import com.torlatra.animatedweather.stubs.BitmapSurfaceHolder;
import com.torlatra.animatedweather.wallpaper.LiveWallpaper;
import com.torlatra.animatedweather.widget.WidgetInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app in its host: `mvn -B test -Dtest=Start` (its name keeps it out of the normal
 * test run). Under Robolectric it starts the weather server stand-in, launches the weather screen,
 * which fetches the weather, draws its scene, updates both widgets and runs the live wallpaper for
 * a frame, saving each picture under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Relative to the working directory; start creates it before the first picture is saved.
	 */
	private static final File OUT = new File("target/start");
	/**
	 * Pixel size of both bitmap holders, so the main view and the wallpaper are drawn at the same
	 * size.
	 */
	private static final int W = 320, H = 470;

	@Test
	public void start() throws Exception {
		OUT.mkdirs();
		// freePort binds port 0 so the OS picks one, then closes that socket before returning so
		// the server can bind the port.
		int port = TestSupport.freePort();
		Process server = TestSupport.startWeatherServer(port);
		try {
			System.out.println("Weather server stand-in runs on port " + port);
			SettingsMng s = SettingsMng.instance();
			// Set before the activity is built, since building it starts the fetch; with
			// autolocation off the update goes by CityId.
			s.setString(StringValue.ServerUrl, "http://localhost:" + port + "/");
			s.setBool(BoolValue.IsAutolocation, false);
			s.setString(StringValue.CityId, "oslo");

			AnimatedWeather act = Robolectric.buildActivity(com.torlatra.animatedweather.beta.AnimatedWeather.class).setup().get();
			System.out.println("Launched " + act.getClass().getName() + ", no weather stored: fetching");
			// Polls every 50 ms while the fetch runs and gives up after 600 polls, about 30 s; it
			// ends at once if the status is already something else.
			for (int i = 0; i < 600 && WebProvider.getLastWeatherStatus() == WebStatus.UPDATING_WEATHER; i++)
				Thread.sleep(50);
			// Runs the tasks the fetch posted to the main looper, so the city name printed next is
			// the fetched one.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Weather: " + WebProvider.getLastWeatherStatus() + ", city " + s.getString(StringValue.CityName));

			// The scene view is expected as the content view's first child; the cast fails
			// otherwise.
			CanvasSurfaceView view = (CanvasSurfaceView)((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
			// The created and then changed callbacks start the view drawing into the bitmap
			// holder.
			BitmapSurfaceHolder screen = new BitmapSurfaceHolder(W, H);
			view.setSurfaceHolder(screen);
			screen.fireCreated();
			screen.fireChanged();
			// Lets 1500 ms of animation pass, then waits up to 10 s for two more frames and takes
			// the bitmap.
			save("main.png", TestSupport.frame(screen, 1500));
			screen.fireDestroyed();

			AppWidgetManager awm = AppWidgetManager.getInstance(act);
			ShadowAppWidgetManager widgets = shadowOf(awm);
			int id2 = widgets.createWidget(WidgetProvider_2_1.class, R.layout.widget_preview_2_1);
			int id4 = widgets.createWidget(WidgetProvider_4_2.class, R.layout.widget_preview_4_2);
			// Both widgets are saved as enabled, because widget updates redraw only enabled
			// widgets.
			for (int id : new int[] { id2, id4 }) {
				// As the configuration screen leaves it: enabled, opening this app.
				WidgetInfo inf = new WidgetInfo(id);
				inf.IsEnabled = true;
				s.saveObject(inf);
			}
			// Idling the main looper afterwards lets the providers handle the update and set their
			// views.
			WidgetManager.updateWidget();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Broadcast a widget update to widgets " + id2 + " (2x1) and " + id4 + " (4x2)");
			ImageView v2 = (ImageView)widgets.getViewFor(id2).findViewById(R.id.ImageViewWidget_2_1);
			save("widget_2_1.png", ((BitmapDrawable)v2.getDrawable()).getBitmap());
			// The 4x2 widget alternates between files ending _0 and _1, so whichever one exists is
			// read.
			File f4 = act.getFileStreamPath("widget_4_2_" + id4 + "_0.png");
			if (!f4.exists())
				f4 = act.getFileStreamPath("widget_4_2_" + id4 + "_1.png");
			byte[] png = Files.readAllBytes(f4.toPath());
			save("widget_4_2.png", BitmapFactory.decodeByteArray(png, 0, png.length));

			// The engine gets the calls the system makes, in order: create, surface created,
			// surface changed, then visible.
			WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
			BitmapSurfaceHolder wall = new BitmapSurfaceHolder(W, H);
			engine.onCreate(wall);
			engine.onSurfaceCreated(wall);
			engine.onSurfaceChanged(wall, PixelFormat.RGBA_8888, W, H);
			engine.onVisibilityChanged(true);
			save("wallpaper.png", TestSupport.frame(wall, 1500));
			engine.onSurfaceDestroyed(wall);
			System.out.println("Ran the live wallpaper engine");
		} finally {
			// waitFor blocks until the server has exited, so the port is released when the run
			// ends.
			server.destroy();
			server.waitFor();
		}
		System.out.println("Done; pictures in " + OUT.getAbsolutePath());
	}

	private static void save(String name, Bitmap bmp) throws Exception {
		File f = new File(OUT, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + f.getPath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
	}
}
