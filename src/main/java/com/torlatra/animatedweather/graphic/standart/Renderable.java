package com.torlatra.animatedweather.graphic.standart;

import android.graphics.Canvas;

/**
 * Base of the canvas sprites: a position, a per-frame step that takes seconds, drawing, and touch
 * hooks that take nothing unless a sprite overrides them.
 */
public abstract class Renderable {
	public float x = 0;
	public float y = 0;

	public abstract void calculate(float timeDeltaSeconds);
	public abstract void draw(Canvas canvas);

	/**
	 * Returns false by default, so a sprite does not take a press unless it overrides this.
	 */
	public Boolean onDown(float x, float y) {
		return false;
	}
	public void onMove(float x, float y) {}
	public void onUp(float x, float y) {}
}
