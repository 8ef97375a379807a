/*
 * Draws the sun's flare: round dots on the line from dot A (the sun) to dot B. Each dot sits at its
 * share of the way from A to B, with its own radius and colour, and all share one opacity.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class Blics {

	private class Blic {
		float pos;
		float radius;
		int color;
	}

	private ArrayList<Blic> blics = new ArrayList<Blic>();
	private float ax = 0;
	private float ay = 0;
	private float bx = 0;
	private float by = 0;
	private int alpha = 0;
	private Paint paint = new Paint();

	public Blics() {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * pos 0 is dot A, 1 is dot B; color is ARGB, its alpha replaced by setAlpha's.
	 */
	public void addBlic(float pos, float radius, int color) {
		Blic blic = new Blic();
		blic.pos = pos;
		blic.radius = radius;
		blic.color = color;
		blics.add(blic);
	}

	public void setDotA(float x, float y) {
		ax = x;
		ay = y;
	}

	public void setDotB(float x, float y) {
		bx = x;
		by = y;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/**
	 * An opacity of 0 or below (the sun far from its highest point) draws nothing.
	 */
	public void draw(Canvas canvas) {
		if (alpha <= 0)
			return;
		for (Blic blic : blics) {
			paint.setColor(blic.color);
			paint.setAlpha(Math.min(alpha, 255));
			canvas.drawCircle(ax + (bx - ax) * blic.pos, ay + (by - ay) * blic.pos, blic.radius, paint);
		}
	}
}
