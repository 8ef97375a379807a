/*
 * Advances the canvas sprites: each run passes the seconds since the previous run to calculate of
 * every sprite in the list, in list order. The first run passes 0.
 */
package com.torlatra.animatedweather;

import com.torlatra.animatedweather.graphic.standart.Renderable;

import java.util.ArrayList;

public class Mover
{
	private ArrayList<Renderable> renderables = new ArrayList<Renderable>();
	private long lastTime = -1;

	public void setRenderables(ArrayList<Renderable> renderables)
	{
		this.renderables = renderables;
	}

	/**
	 * The sprites take their sizes from ResourceManager, so the view size is not kept.
	 */
	public void setViewSize(int width, int height)
	{
	}

	public void run()
	{
		long now = System.nanoTime();
		float timeDelta = lastTime < 0 ? 0.0f : (now - lastTime) / 1000000000.0f;
		lastTime = now;

		for (Renderable r : renderables)
			r.calculate(timeDelta);
	}
}
