/*
 * Animates layers of scrolling cloud bitmaps and cross-fades from one cloud type to the next. Each
 * layer has a random starting phase, a vertical offset and a speed. draw turns time times speed
 * into a horizontal phase and tiles the bitmap across the screen width. UpdateData stores the
 * previous type, draws new random speeds and resets upd, which calculate raises to 255. draw then
 * fades the old type out with 255 - upd while the new type fades in with upd, and
 * setCurentDislocation adds a shared horizontal shift to every layer.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.graphic.standart.Renderable;

import java.util.Random;

public class CloudSprite extends Renderable
{
	private CloudType prev_type;
	private CloudType curent_type;
	private Random rnd = new Random();
	private int count = 3;
	private float upd = 0;
	private float curentDisloacation = 0;
	private PointF[] positions;
	private double[] speeds;
	private double[] dislocations;
	double time = 0;
	private Paint paint_opacity = new Paint();
	
	public CloudSprite()
	{
		paint_opacity.setAlpha(200);

		curent_type = CloudType.none;
		
		// get top of animation image
		y = ResourceManager.getHeightOfAnimationArea() * 3 / 4 - ResourceManager.getBitmap(R.drawable.clouds).getHeight();		
		
		// pre load bitmaps
		ResourceManager.getBitmap(R.drawable.clouds_light);
		ResourceManager.getBitmap(R.drawable.clouds_storm);
		
		// calculate dislocations & speeds
		int count = 5;
		positions = new PointF[count];
		speeds = new double[count];
		dislocations = new double[count];
		
		for (int i = 0; i < count; i++)
		{
			// The x value is a phase fraction in [0, 1) of the bitmap width, and the y value is an
			// offset in [-150*density, 0), so layers sit at or above y. Starting speeds fall
			// between 0.01 and 0.06.
			positions[i] = new PointF(rnd.nextFloat(), rnd.nextInt((int)(150 * ResourceManager.getDensity())) - 150 * ResourceManager.getDensity());
			speeds[i] = 0.01 + rnd.nextFloat() / 20;
			dislocations[i] = rnd.nextFloat() * Math.PI;
		}
		
	}
	
	@Override
	public void calculate(float dt)
	{
		time += dt;
		
		if (upd < 255)
			upd += dt * 255 / 2; // 0 - 255 / 2 сек
		
		if(upd > 255)
			upd =255;
	}
	
	
	public void setCurentDislocation(float dislocation)
	{
		curentDisloacation = dislocation;
	}
	
	
	public void drawCloud(Canvas canvas,CloudType type, int opacity)
	{
		if(type == null || type == CloudType.none)
			return;
		
		Bitmap mCloud = null;
		// Both fade passes share this one paint, so its alpha is set again on every call.
		paint_opacity.setAlpha(opacity);
		
		//select bitmap
		switch (type) {
		case light:
			mCloud = ResourceManager.getBitmap(R.drawable.clouds_light);
			break;
		case medium:
			mCloud = ResourceManager.getBitmap(R.drawable.clouds);
			break;
		case strong:
			mCloud = ResourceManager.getBitmap(R.drawable.clouds_storm);
			break;

		default:
			break;
		}
		
		// calculate 
		int width = mCloud.getWidth();
		for (int i = 0; i < count; i++)
		{
			int n = 0;
			// line position
			float pos = (float)(positions[i].x + speeds[i] * time);
			// This keeps the phase in (-1, 0]: 1.3 becomes -0.7, and 2.0 becomes 0.
			pos = (float)(pos - Math.ceil(pos));
			
			// tile the cloud line until it covers the screen width
			do
			{
				// A tile is drawn only if its right edge is past 0. Example: width 300, pos -0.5
				// and no shift put the first tile at -450 with its right edge at -150, so it is
				// skipped, and the next tile at -150 is drawn.
				if (width * pos + curentDisloacation + width * n > 0)
					canvas.drawBitmap(mCloud, -width + width * pos + curentDisloacation + width * n, y + positions[i].y, paint_opacity);
				
				n++;
			}
			while (-width + width * pos + curentDisloacation + width * n < ResourceManager.getWidth());
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (positions == null)
			return;
		
		if(upd < 255)
		{
			// The old type is drawn only until the fade-in completes.
			drawCloud(canvas,this.prev_type,(int) (255 - upd) );
		}
		
		drawCloud(canvas,this.curent_type,(int) upd);
	}
	
	public void UpdateData(CloudType type)
	{
		// Repeating the current type is ignored, so the speeds and the fade are not restarted.
		if(curent_type == type)
			return;
		
		upd = 0;
		
		// set new speeds
		switch (type)
		{
			case light:
				for (int i = 0; i < 5; i++)
				{
					speeds[i] = 0.01 + rnd.nextFloat() / 35; 
				}				
				break;
			case medium:
				for (int i = 0; i < 5; i++)
				{
					speeds[i] = 0.01 + rnd.nextFloat() / 25; 
				}
				break;
			case strong:
				for (int i = 0; i < 5; i++)
				{					
					// Storm layers move fastest, from 0.02 to about 0.087 per unit of time,
					// against about 0.01–0.039 for light and 0.01–0.05 for medium.
					speeds[i] = 0.02 + rnd.nextFloat() / 15; 
				}
				break;
	
			default:
				break;
		}
		
		
		prev_type = this.curent_type;
		curent_type = type;
	}

}
