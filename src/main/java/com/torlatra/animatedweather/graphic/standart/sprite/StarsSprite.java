/*
 * Spawns bursts of star bitmaps at each touch and lets them fly outward until they pass a radius
 * limit. onDown adds points, calculate grows and culls them, and draw places each along its
 * direction; all three lock the shared list so touch additions and frame updates do not
 * interleave.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Canvas;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.standart.Renderable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarsSprite extends Renderable {
	
	class TouchPoint {
		int x, y, color;
		double radius;
		float direction;
		public TouchPoint(int x, int y, float direction, int color) {
			this.x = x;
			this.y = y;
			this.radius = 0;
			this.color = color;
			this.direction = direction;
		}
	}
	
	private int Radius = 20;
	private List<TouchPoint> points = null;
	Random rnd = new Random();
	
	public StarsSprite(){
		points = new ArrayList<TouchPoint>();
	}

	public void setRadius(int newValue){
		Radius = newValue;
	}
	
	@Override
	public Boolean onDown(float x, float y) {
		synchronized(points) {
			// Each touch adds 3 to 6 stars, each heading at a random angle between 0 and pi
			// radians.
			int new_star = rnd.nextInt(4) + 3; 
			for (int i = 0; i < new_star; i++)
				points.add(new TouchPoint((int)x, (int)y, (float)Math.PI * rnd.nextFloat(), rnd.nextInt()));
		}
		return true;
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
		List<TouchPoint> pointsToRemove = new ArrayList<TouchPoint>();
		synchronized(points) {
			for (TouchPoint point : points) {
				// Radius grows by 50 per second, so with the default limit of 20 a star lasts
				// about 0.4 seconds.
				point.radius += (1000 * timeDeltaSeconds) / 20;
				if (point.radius > Radius)
					pointsToRemove.add(point);
			}
			points.removeAll(pointsToRemove);
		}
	}
	

	@Override
	public void draw(Canvas canvas) {
		synchronized(points) {
		// The extra 2 * radius on y pushes every star downward as it spreads.
		for (TouchPoint point : points)
				canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.star), point.x + (float)(Math.cos(point.direction) * point.radius), point.y + (float)(Math.sin(point.direction) * point.radius + point.radius * 2), null);
		}
	}

}
