/*
 * Plays lightning in bursts: flashes under a third of a second apart, then a 1 to 4 second pause.
 * The first burst has 4 flashes (count 3 down to -1), later bursts 2 or 3. Each flash draws one of
 * three bolts near the middle of the sky and lights the shared DarkSprite for that frame.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.standart.Renderable;

import java.util.Random;

public class LaitningSprite extends Renderable {

	private Bitmap lait1 = ResourceManager.getBitmap(R.drawable.lightning0);
	private Bitmap lait2 = ResourceManager.getBitmap(R.drawable.lightning1);
	private Bitmap lait3 = ResourceManager.getBitmap(R.drawable.lightning2);

	private int count_of_light = 3;
	private float light_time = 5;
	private Boolean litning = false;
	private Random rnd = new Random();
	private DarkSprite darkSprie = null;

	public LaitningSprite(DarkSprite dark) {
		darkSprie = dark;
	}

	@Override
	public void calculate(float timeDeltaSeconds) {
		if (litning) {
			light_time = light_time - timeDeltaSeconds;
			darkSprie.setLaitning(light_time < 0);
		}
	}

	/**
	 * Turning lightning on does not reset light_time, so the first flash comes after the initial 5
	 * seconds.
	 */
	public void setLaitning(Boolean isLitning) {
		litning = isLitning;
		darkSprie.setLaitning(false);
	}

	@Override
	public void draw(Canvas canvas) {
		// A flash is due only when lightning is on and the countdown has gone below zero.
		if (!litning || light_time >= 0)
			return;

		count_of_light--;

		if (count_of_light < 0) {
			light_time = 1 + rnd.nextFloat() * 3;
			count_of_light = rnd.nextInt(2) + 1;
		} else {
			light_time = rnd.nextFloat() / 3;
		}

		Bitmap lait;
		switch (rnd.nextInt(3)) {
		case 0:
			lait = lait1;
			break;
		case 1:
			lait = lait2;
			break;
		default:
			lait = lait3;
			break;
		}

		float density = ResourceManager.getDensity();
		// Centred horizontally within ±150dp; the bolt's centre lies 50 to 150dp above two thirds
		// of the canvas height.
		float left = canvas.getWidth() / 2 - lait.getWidth() / 2f + (rnd.nextFloat() * 300 * density - 150 * density);
		float top = canvas.getHeight() * 2 / 3f - lait.getHeight() / 2f - (rnd.nextFloat() * 100 * density + 50 * density);
		canvas.drawBitmap(lait, left, top, null);

		darkSprie.setLaitning(false);
	}
}
