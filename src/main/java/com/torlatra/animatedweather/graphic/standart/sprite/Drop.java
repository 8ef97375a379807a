/*
 * Simulates one falling rain or snow particle in a unit square, where x and y run from 0 to 1.
 * calculate advances the particle by a time step and returns true once it leaves that area, after
 * reinitializing it for the currently requested precipitation type. Rain falls straight down after
 * a random delay; snow falls slower while drifting sideways on a cosine sway.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import com.torlatra.animatedweather.enums.DropType;
import com.torlatra.animatedweather.enums.PrecipitationType;

import java.util.Random;

public class Drop {
	
	private static Random rnd = new Random();
	private float x;
	private float y;
	private float weidth;
	private float curent_speed;
	private float delay = 3.0f;
	private float time_pos = 0.0f;
	private float x_start = 0.0f;
	/**
	 * Angular rate and amplitude of the snow sway; snowInitialize overwrites both.
	 */
	private float T = 10.0f;
	private float A = 0.05f;
	
	private DropType type = DropType.rain_min;
	 
	public Drop(PrecipitationType type)
	{
		initialize(type);
	}
	
	
	/**
	 * Returns true only on a frame where the particle was respawned.
	 */
	public Boolean calculate(double delta_time,PrecipitationType prec_type)
	{
		time_pos = (float)(time_pos + delta_time);
		switch(type)
		{
			case rain_max:
			case rain_normal:
			case rain_min:
				if(delay < 0)
				{
		  			y = (float)(y + curent_speed * delta_time);
		  		}
		  		else delay = (float)(delay - delta_time);
				if(x > 1 || x < 0) 
				{
					initialize(prec_type);
					return true;
				}
		  		break;
			case snow_max:
			case snow_normal:
			case snow_min:
				// Snow falls at curent_speed/150 per second, so a normal flake with speed 40
				// crosses the height in about 3.75 s. Its sway base drifts right by 0.05 per
				// second.
				y = (float)(y + curent_speed * delta_time/150);
				x_start = (float)(x_start + delta_time/20);
				x = (float)(x_start + Math.cos(time_pos * T) * A);
				// The horizontal limits are widened by the sway amplitude, so a flake swinging
				// near an edge is not respawned early.
				if(x > 1 + A  || x < -A)
				{
					initialize(prec_type);
					return true;
				}
				break;
		}
		if(y > 1) 
		{
			initialize(prec_type);
			return true;
		}
		return false;
	}
	
	private void rainInitialize()
	{
		y = 0.0f;
		type = DropType.rain_min;
		// The start delay is under one second. Every branch below replaces y with a random height,
		// since nextInt(3) always hits one of them.
		delay = rnd.nextFloat();
		int t = rnd.nextInt(3);
		if(t == 0) 
		{
			 type = DropType.rain_max;
			 y = rnd.nextFloat();
			 weidth = rnd.nextFloat() * 1.5f + 0.2f;
		}
		if(t == 1) 
		{
			 type = DropType.rain_normal;
			 y = rnd.nextFloat();
			 weidth = rnd.nextFloat() * 1.2f + 0.2f;
		}
		if(t == 2) 
		{
			 type = DropType.rain_min;
			 y = rnd.nextFloat();
			 weidth = rnd.nextFloat() + 0.2f;
		}
		// Fall speed equals weidth: from 0.2 up to 1.7, 1.4 or 1.2 units per second for max,
		// normal and min.
		curent_speed = weidth;
		x = rnd.nextFloat();
	}
	
	private void snowInitialize()
	{
		x = rnd.nextFloat();
		x_start = x;
		T = 1 + rnd.nextFloat() * 5;
		A = rnd.nextFloat() / 10.0f;
		y = 0.0f;
		type = DropType.snow_min;
		// Base size is 10 to 39. One draw in seven gives a max flake at four times that size, and
		// two in seven give a normal flake at twice.
		weidth = rnd.nextInt(30) + 10;
		curent_speed = weidth;
		int t =  rnd.nextInt(7);
		if(t == 0)
		{
			type = DropType.snow_max;
			weidth = weidth * 4;
			curent_speed = curent_speed * 4;
		}
		else if(t<3)
		{
			type = DropType.snow_normal;
			weidth = weidth * 2;
			curent_speed = curent_speed * 2;
		}
	}
	
	/**
	 * Mixed precipitation gives rain about a third of the time. Any other type leaves the particle
	 * fields unchanged.
	 */
	private void initialize(PrecipitationType perseption_type)
	{
		switch(perseption_type)
		{
			case rain_high:
			case rain_low:
			case rain_medium:
				rainInitialize();
				break;
			case snow_and_rain:
				 if(rnd.nextFloat() < 0.33) rainInitialize();
				 else snowInitialize();
				break;
			case snow_high:
			case snow_low:
				snowInitialize();
				break;
		}
	}
	
	public double getX()
	{
		return x;
	}
	
	public double getY()
	{
		return y;
	}
	
	public DropType getType()
	{		
		return type;
	}

}
