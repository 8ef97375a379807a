/*
 * Runs under Robolectric with native graphics, so bitmap decoding and text measuring give real
 * pixel sizes. setUp disposes the shared SettingsMng instance before each test.
 */
package com.torlatra.animatedweather;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.settings.SettingsMng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The core helpers: the licence of this build, the alignment the info panel glides on, and the
 * resources the sprites take (decoded bitmaps, cut texts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreTest {

	@Before
	public void setUp() {
		// SettingsMng.instance() is shared by every test in the run, so it is disposed before each
		// one.
		SettingsMng.instance().dispose();
	}

	@Test
	public void betaBuildIsLockedAndStartsTheBetaActivity() {
		// The beta build is expected to report state 0, to answer true to isBeta and to launch the
		// beta package's AnimatedWeather.
		assertEquals(0, LicenseManager.getCurentState());
		assertTrue(LicenseManager.isBeta());
		assertEquals(com.torlatra.animatedweather.beta.AnimatedWeather.class, LicenseManager.getMainClass());
	}

	@Test
	public void alignmentMovesToTargetAndSettlesOnNearestStopAfterDrag() {
		// The stops are 0, 20 and 110. The traced numbers below fit 1000 units of position per
		// unit of time passed to Calculate.
		Alignment a = new Alignment(1000);
		a.addAligment(0);
		a.addAligment(20);
		a.addAligment(110);

		a.alignToIndex(2);
		// 0.05 × 1000 = 50, so the first step moves from 0 to 50. Calculate returns true while the
		// position is still moving.
		assertTrue(a.Calculate(0.05f));
		assertEquals(50f, a.getPos(), 0.01f);
		// A further 0.1 would reach 150, so the move ends on the target 110. The next call has
		// nothing to do and returns false.
		assertTrue(a.Calculate(0.1f));
		assertEquals(110f, a.getPos(), 0.01f);
		assertFalse(a.Calculate(0.1f));
		assertEquals(2, a.getPosIndex());

		// Dragged to 30: stop 1 (20) is nearest, so it glides back down there.
		a.setPos(30);
		// 0.005 × 1000 = 5, so the glide from 30 back towards 20 reaches 25 in this step.
		assertTrue(a.Calculate(0.005f));
		assertEquals(1, a.getPosIndex());
		assertEquals(25f, a.getPos(), 0.01f);
		// A step of 1 covers far more than the remaining 5 and lands exactly on 20.
		a.Calculate(1);
		assertEquals(20f, a.getPos(), 0.01f);

		// Dragged to 70: stop 2 (110) is nearest.
		a.setPos(70);
		// 70 lies 40 from 110 but 50 from 20, so the long step ends on 110.
		a.Calculate(1);
		assertEquals(2, a.getPosIndex());
		assertEquals(110f, a.getPos(), 0.01f);
	}

	@Test
	public void recycledBitmapIsDecodedAgain() {
		// The cached sun bitmap is recycled first. The next request must return a usable bitmap
		// with the drawable's 96-pixel width.
		ResourceManager.getBitmap(R.drawable.sun).recycle();
		Bitmap sun = ResourceManager.getBitmap(R.drawable.sun);
		assertFalse(sun.isRecycled());
		assertEquals(96, sun.getWidth());
	}

	@Test
	public void croupStringCutsWithDotsToFit() {
		Paint p = new Paint();
		p.setTextSize(16);
		String text = ResourceManager.convertFirstCharToUpper("light snow showers in the afternoon");
		assertEquals("Light snow showers in the afternoon", text);
		// When the text already fits the width, the same String instance comes back uncut.
		assertSame(text, ResourceManager.getCroupString(text, p, p.measureText(text)));

		float width = p.measureText("Light snow...");
		// At exactly the width of "Light snow...", the ten characters "Light snow" and the dots
		// fit.
		String cut = ResourceManager.getCroupString(text, p, width);
		assertEquals("Light snow...", cut);
		// One pixel less drops one more character before the dots.
		assertEquals("Light sno...", ResourceManager.getCroupString(text, p, width - 1));
		// An empty string passes through convertFirstCharToUpper unchanged.
		assertEquals("", ResourceManager.convertFirstCharToUpper(""));
	}
}
