/*
 * Animates a position toward one of a set of stops at a fixed speed in pixels per second. Stops
 * are addressed by the index of their addAligment call. After a drag (setPos) the next Calculate
 * picks the stop nearest to the dragged position and glides there.
 */
package com.torlatra.animatedweather;

import java.util.ArrayList;

public class Alignment
{
	private ArrayList<Float> stops = new ArrayList<Float>();
	private float speed;
	private float pos = 0.0f;
	private int posIndex = 0;
	private boolean dragged = false;

	public Alignment(int speed)
	{
		this.speed = speed;
	}

	public void addAligment(float stop)
	{
		stops.add(stop);
	}

	public void alignToIndex(int index)
	{
		posIndex = index;
		dragged = false;
	}

	/**
	 * Puts the position where the finger is; the next Calculate aligns it to the nearest stop.
	 */
	public void setPos(float pos)
	{
		this.pos = pos;
		dragged = true;
	}

	public float getPos()
	{
		return pos;
	}

	public int getPosIndex()
	{
		return posIndex;
	}

	/**
	 * Moves the position toward the current stop by speed * timeSec and returns whether it moved.
	 */
	public boolean Calculate(float timeSec)
	{
		if (dragged)
		{
			dragged = false;
			int nearest = 0;
			for (int i = 1; i < stops.size(); i++)
				if (Math.abs(stops.get(i) - pos) < Math.abs(stops.get(nearest) - pos))
					nearest = i;
			posIndex = nearest;
		}

		float old = pos;
		float target = stops.get(posIndex);
		float step = speed * timeSec;
		if (Math.abs(target - pos) <= step)
			pos = target;
		else
			pos += pos < target ? step : -step;
		return pos != old;
	}
}
