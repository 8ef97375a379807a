/*
 * Covers the animation area with one translucent rectangle each frame: white at alpha 64/255
 * during lightning, otherwise black at a fixed dark level or at a level derived from the day
 * position.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLPainter;
import com.torlatra.animatedweather.graphic.standart.sprite.LightCircle;

import javax.microedition.khronos.opengles.GL10;

public class GLDarkSprite extends GLDrawElement{

	
	private float _dayTime = 0;
	private float _light = 0;
	/**
	 * Alpha, out of 255, used while dark mode is on.
	 */
	private float _dark = 192;
	
	private Boolean _isDark = false;
	private Boolean _litning = false;
	
	public void updateSize(int width, int height)
	{
		
	}
	
	public void addCircle(LightCircle circle)
	{
		
	}
	
	public void setLaitning(Boolean isLitning)
	{
		_litning = isLitning;
	}
	
	
	
	@Override
	public void calculate(float timeDeltaSeconds) {
	}

	@Override
	public void draw(GL10 gl) {
		// Lightning takes precedence over both the dark and the day-based shading.
		if(_litning)
		{
			GLPainter.drawRect(gl, 0, 0, ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea(), 1, 1, 1, 64f/255);
		}
		else
		{
			if(_isDark)
			{
				GLPainter.drawRect(gl, 0, 0, ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea(), 0, 0, 0, _dark/255);
			}
			else
			{
				GLPainter.drawRect(gl, 0, 0, ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea(), 0, 0, 0, _light/255);
			}
		}
	}
	
	
	public void setDark(Boolean isDark)
	{
		_isDark = isDark;
	}
	
	public void update(float dayPos)
	{
		_dayTime = dayPos;
		if(_dayTime > 1) _dayTime = 1;
		if(_dayTime < 0) _dayTime = 0;

		// The shade is weakest at day position 1/3 and grows linearly away from it: 0 gives 100,
		// 1/3 gives 0 and 1 gives 200.
		_light = 300*Math.abs(1f/3f - _dayTime);
	}
	
}
