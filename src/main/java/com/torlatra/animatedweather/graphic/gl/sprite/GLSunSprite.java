/*
 * Draws a rotating sun and a moon that move across the sky according to the time of day, and fades
 * both in or out with setVisible. calculate advances the fade and the spin from elapsed time, and
 * setDayTime sets the position along the path. setDay swaps the moon image for some calendar
 * dates, destroying the previous sprite each time it replaces one.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class GLSunSprite extends GLDrawElement{
	
	final private int ROTATE_SPEED = 20;

	private float _rotate =0;	
	
	private float _pos = 0;
	
	private float _alpha = 0;
	
	private Boolean _visible = true;
	
	private GLSprite _sun;
	private GLSprite _moon;
	
	Date dayDate = null;
	
	
	private boolean _isStandertMoon;

	public GLSunSprite (GLDarkSprite dark) {
		_sun = GLSpriteFactory.createResourceSprite(R.drawable.old_sun);
		_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon);	
		_isStandertMoon = true;
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
		float seconds = timeDeltaSeconds / 1000;
		if(_visible){
			if(_alpha < 255 ){
				// Alpha changes at 255 per second, so a full fade takes one second. The spin
				// advances 20 degrees per second and wraps after 360.
				_alpha += seconds * 255;
				if(_alpha > 255)
					_alpha = 255;
			}
		}
		else{
			if(_alpha > 0){
				_alpha = _alpha - seconds * 255;
				if(_alpha < 0)
					_alpha = 0;
			}
		}
		_rotate += ROTATE_SPEED * seconds;		
		if(_rotate > 360)
			_rotate -= 360;
		
	}
		
	public void setVisible (Boolean isVisible) {
		_visible = isVisible;
	}
	
	public void setDay(int day){
		dayDate = new Date (new Date().getTime() + day * 24 * 60 * 60 * 1000);
		// Date months are zero-based, so 9 with day 31 is 31 October. The next branch covers 23
		// December to 2 January.
		if(dayDate != null && dayDate.getDate() == 31 && dayDate.getMonth() == 9) 
		{			
			GLSpriteFactory.destroySprite(_moon);
			
			_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon_halloween);
			_isStandertMoon = false;
		} else {
			
			if(dayDate != null && (dayDate.getDate() > 22 && dayDate.getMonth() == 11 || dayDate.getDate() < 3 && dayDate.getMonth() == 0)) {
			
				GLSpriteFactory.destroySprite(_moon);
				_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon_santa);
				_isStandertMoon = false;
			}
			else{
		
			// The standard moon is recreated only if a holiday image was in use.
			if(_isStandertMoon == false) {
				
				GLSpriteFactory.destroySprite(_moon);
				
				_moon = GLSpriteFactory.createResourceSprite(R.drawable.moon);	
				_isStandertMoon = true;
				}
			}
		}
		
	}
	
	public void setDayTime(float time) {
		// The time fraction is scaled to 0..255, truncated and clamped.
		_pos = (int)(time * 255);
		if(_pos > 255)
			_pos = 255;
		
		if(_pos < 0)
			_pos = 0;
	}

	@Override
	public void draw(GL10 gl) {
		
		// x moves left by 1.5 screen widths over the full range. The sun's height peaks at a third
		// of the range. For example, on a 1000 px wide screen, _pos 85 gives px 502 and py =
		// height/1.5 − 250 dp.
		int px = ResourceManager.getWidth() - (int)(_pos * ResourceManager.getWidth() * 1.5 / 256);
		int py = (int)(ResourceManager.getHeightOfAnimationArea() / 1.5 - (250 * ResourceManager.getDensity()) * (1 - Math.abs(_pos / 255f - 0.333)));
		
		if((_pos / 255f) < 0.92){
				_sun.rotate(0, 0, _rotate);		
				_sun.setAlpha(_alpha / 255f);
				_sun.move(px - _sun.getWidth() / 2f,
						ResourceManager.getHeightOfAnimationArea() - py - _sun.getHeight() / 2f,0);
				_sun.draw(gl);
		}
			
		// The moon trails the sun by one screen width and peaks at the end of the range. Between
		// 0.55 and 0.92 both bodies are drawn.
		if((_pos / 255f) > 0.55){
			py = (int)(ResourceManager.getHeightOfAnimationArea() / 1.5 - (250 * ResourceManager.getDensity()) * (1 - Math.abs(_pos / 255f - 1)));
			
			_moon.setAlpha(_alpha / 255f);
			_moon.move(ResourceManager.getWidth() + px - _moon.getWidth() / 2f,
					ResourceManager.getHeightOfAnimationArea() - py - _moon.getHeight() / 2f,0);		
			_moon.draw(gl);
		}
	}

	
}
