/*
 * Draws the sun and moon crossing the sky according to a day-time fraction, with rotating rays,
 * flare highlights and two light circles shared with a DarkSprite. setDayTime fixes the position,
 * setVisible drives a fade that calculate advances along with the ray rotation, and draw derives
 * screen coordinates each frame and moves the circles so the dark layer follows both bodies.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.standart.Renderable;

import java.util.Date;

public class SunSprite extends Renderable {

	private final int ROTATE_SPEED = 20; 
	private float _rotate = 0.0f;
	private float _pos = 0.0f;
	private float _alpha = 0.0f;
	private Boolean _visible = true;
	
	private Paint _paint_opacity;
	private Blics _blics = null;
	private LightCircle _circle1 = new LightCircle();
	private LightCircle _circle2 = new LightCircle();
	Date dayDate = null;
	
	/**
	 * The circles are registered with the dark sprite once here; draw afterwards only moves them
	 * and toggles _isEnable.
	 */
	public SunSprite(DarkSprite dark){
		dark.addCircle(_circle1);
		dark.addCircle(_circle2);
		
		_circle1._size = 80 * ResourceManager.getDensity();
		_circle1._blur = 15;
		_circle2._size = 50 * ResourceManager.getDensity();
		_circle2._blur = 5;
		
		_paint_opacity = new Paint();
        _paint_opacity.setAlpha(0xFF);
        _paint_opacity.setAntiAlias(true);
        
    	ResourceManager.getBitmap(R.drawable.sun);
    	ResourceManager.getBitmap(R.drawable.moon);
    	
    	
    	_blics = new Blics();
    	_blics.addBlic(0.73f, 10 * ResourceManager.getDensity(), Color.WHITE);
    	_blics.addBlic(0.80f, 30 * ResourceManager.getDensity(), Color.YELLOW);
    	_blics.addBlic(1.00f, 60 * ResourceManager.getDensity(), Color.WHITE);
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
		if (_visible){
			if (_alpha < 255){
				// Alpha moves 255 per second, so a full fade in or out takes one second.
				_alpha += 255 * timeDeltaSeconds;
				if (_alpha > 255)
					_alpha = 255;
			}
		} else {
			if (_alpha > 0){
				_alpha -= 255 * timeDeltaSeconds;
				if (_alpha < 0)
					_alpha = 0;
			}
		}
		_rotate += ROTATE_SPEED * timeDeltaSeconds;
		if ( _rotate > 360)
			_rotate -= 360;
	}
	
	public void setVisible(Boolean isVisible){
		_visible = isVisible;
	}
	
	public void setDay(int day){
		// Offset in whole days from the current time; draw reads only its day and month to choose
		// the moon bitmap.
		dayDate = new Date(new Date().getTime() + day * 24 * 60 * 60 * 1000); 
	}
	
	public void setDayTime(float time){
		// A time of 0.5 gives 127 after truncation; values outside 0..1 are clamped to 0 or 255.
		_pos = (int)(time * 255);
		if(_pos > 255)
			_pos = 255;

		if(_pos < 0)
			_pos = 0;
		
	}

	
	@Override
	public void draw(Canvas canvas) {
		// px runs from the right edge at position 0 to about half a canvas width past the left
		// edge at 255; py is highest on screen when position/255 is 0.333, 250 density pixels
		// above two thirds of the canvas height.
		int px = canvas.getWidth() - (int)((_pos * canvas.getWidth() * 1.5) / 256);	
		int py = (int)(canvas.getHeight() / 1.5 - (250 * ResourceManager.getDensity()) * (1.0 - Math.abs((_pos / 255.0f) - 0.333)));
		
		// The sun is drawn below 0.92 of the range and the moon above 0.55, so between those both
		// are visible.
		if (_pos / 255.0f < 0.92){
			_circle1._isEnable = true;
			_circle1._x = px;
			_circle1._y = py;
			_paint_opacity.setAlpha((int)_alpha);
			canvas.save();
			canvas.rotate(_rotate, px, py);	
			canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.sun_rays), px - ResourceManager.getBitmap(R.drawable.sun_rays).getWidth()/2, py- ResourceManager.getBitmap(R.drawable.sun_rays).getHeight()/2, _paint_opacity);
			canvas.restore();
			
			_paint_opacity.setAlpha((int)_alpha);
			canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.sun), px - ResourceManager.getBitmap(R.drawable.sun).getWidth()/2, py- ResourceManager.getBitmap(R.drawable.sun).getHeight()/2, _paint_opacity);	

			_blics.setDotA(px, py);
			_blics.setDotB(_pos * canvas.getWidth() / 300f, (5 * canvas.getHeight() / 7f) + ((100 * ResourceManager.getDensity()) * (1 - Math.abs((_pos / 255) - 0.333f))));
			// Flare opacity peaks at the sun's highest point: with density 1 and position 0.333 it
			// is 40.
			_blics.setAlpha((int)(80 * ResourceManager.getDensity() * (0.5 -  Math.abs((_pos / 255) - 0.333f))));
			_blics.draw(canvas);
		} else
			_circle1._isEnable = false;
		
		
		if (_pos / 255.0f > 0.55){
			_circle2._isEnable = true;
			py = (int)(canvas.getHeight() / 1.5 - (250 * ResourceManager.getDensity()) * (1.0f - Math.abs((_pos / 255.0f) - 1f)));

			_circle2._y = py;
			// The moon follows the sun's track shifted one canvas width right, and its height
			// peaks at the end of the range instead of at 0.333.
			_circle2._x = canvas.getWidth() + px;
			_paint_opacity.setAlpha((int)_alpha);
			
			// Date months are zero-based; these checks pick a seasonal moon bitmap for particular
			// days and months, and the plain moon otherwise or when setDay was never called.
			if (dayDate != null && dayDate.getDate() == 31 && dayDate.getMonth() == 9)
				canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon_halloween), canvas.getWidth() + px - ResourceManager.getBitmap(R.drawable.moon_halloween).getWidth()/2, py - ResourceManager.getBitmap(R.drawable.moon_halloween).getHeight()/2, _paint_opacity);
			else
				if (dayDate != null && ((dayDate.getDate() > 22 && dayDate.getMonth() == 11) || (dayDate.getDate() < 3 && dayDate.getMonth() == 0)))
					canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon_santa), canvas.getWidth() + px - ResourceManager.getBitmap(R.drawable.moon_santa).getWidth()/2, py - ResourceManager.getBitmap(R.drawable.moon_santa).getHeight()/2, _paint_opacity);
				else
					canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon), canvas.getWidth() + px - ResourceManager.getBitmap(R.drawable.moon).getWidth()/2, py - ResourceManager.getBitmap(R.drawable.moon).getHeight()/2, _paint_opacity);
		} else
			_circle2._isEnable = false;
	}

}
