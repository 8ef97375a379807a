/*
 * Animates rain and snow as a full-height streak layer plus a list of individual Drop objects.
 * UpdateData sets the target number of drops for a precipitation type, and calculate grows or
 * trims the list toward that number. calculate also ramps rainStrong up for rain types and down
 * otherwise. draw shows the streak layer only while rainStrong is above zero, then draws each drop
 * with the sprite that matches its type.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.enums.DropType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.standart.sprite.Drop;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GLRainSprite extends GLDrawElement {

	private GLSprite _glMiniSnow = GLSpriteFactory.createResourceSprite(R.drawable.snow_mini);
	private GLSprite _glSnow = GLSpriteFactory.createResourceSprite(R.drawable.snow);
	private GLSprite _glBigSnow = GLSpriteFactory.createResourceSprite(R.drawable.snow_lage);
	
	private GLSprite _glMiniDrop = GLSpriteFactory.createResourceSprite(R.drawable.drop_mini);
	private GLSprite _glDrop = GLSpriteFactory.createResourceSprite(R.drawable.drop);
	private GLSprite _glBigDrop = GLSpriteFactory.createResourceSprite(R.drawable.drop_lage);
	
	private GLSprite _glStrongRain = GLSpriteFactory.createResourceSprite(R.drawable.strong_rain);
	private GLSprite _glSlowRain = GLSpriteFactory.createResourceSprite(R.drawable.slow_rain);
	
	private int count = 0;
	private float rainStrong = 0;
	Random rnd = new Random();
	
	float x = 0;
	
	private PrecipitationType precipitation_type = PrecipitationType.none;
	private List<Drop> drops;
		
	public GLRainSprite (){

		// Scales each streak image to the animation height and keeps its aspect ratio, so the
		// image is usually wider than the screen. That extra width is the range draw shifts it
		// across.
		_glStrongRain.resize(_glStrongRain.getRealWidth() * ResourceManager.getHeightOfAnimationArea() / _glStrongRain.getRealHeight(),ResourceManager.getHeightOfAnimationArea());
		_glStrongRain.setAlpha(0.6f);
		_glSlowRain.resize(_glSlowRain.getRealWidth() * ResourceManager.getHeightOfAnimationArea() / _glSlowRain.getRealHeight(),ResourceManager.getHeightOfAnimationArea());
_glSlowRain.setAlpha(0.6f);
		drops = new ArrayList<Drop>();
		
	}
	
	public void UpdateData (PrecipitationType value) {
		precipitation_type = value;
		switch (precipitation_type) {
		case rain_low:
			// These counts are the number of live drops calculate keeps. Any type not listed, such
			// as none, gives 0 so the list drains.
			count = 5;
			break;
		case rain_medium:
			count = 10;
			break;
		case rain_high:
			count = 20;
			break;
		case snow_and_rain:
			count = 30;
			break;
		case snow_low:
			count = 60;
			break;
		case snow_high:
			count = 150;
			break;
		default:
			count = 0;
			break;
		}
	}

	@Override
	public void calculate(float timeDeltaSeconds) {
		float seconds = timeDeltaSeconds / 1000;
		List<Drop> delDrops = new ArrayList<Drop> ();
		if (precipitation_type == PrecipitationType.rain_high || precipitation_type == PrecipitationType.rain_medium || precipitation_type == PrecipitationType.rain_low || precipitation_type == PrecipitationType.snow_and_rain){
			int limit = 100;
			if (precipitation_type == PrecipitationType.rain_high)
				limit = 150;
			if (precipitation_type == PrecipitationType.rain_medium)
				limit = 125;
			if(rainStrong < limit){			
				// Strength changes at 50 units per second. From 0 it reaches the rain_high limit
				// of 150 after 3 s, and after a switch to a non-rain type it falls back to 0 at
				// the same rate.
				rainStrong = rainStrong + seconds * 50;
				if(rainStrong > limit)
					rainStrong = limit;
			}
		}
		else{
			if(rainStrong > 0){			
				rainStrong = rainStrong - seconds * 50;
				if(rainStrong < 0)
					rainStrong = 0;
			}
		}
		
		// A drop is dropped only when its calculate returns true and the list would still hold
		// more than count afterwards. Finished drops are therefore kept while the list is at or
		// below target. Removal is collected first so the list is not changed while it is
		// iterated.
		for (Drop drop : drops) 
			if (drop.calculate(seconds, precipitation_type)) 
				if (drops.size() - delDrops.size() > count) 
					delDrops.add(drop);
			
		if (delDrops.size() > 0)
			for (Drop drop : delDrops) 
				drops.remove(drop);
		
		// The list is then topped up to count with new drops of the current type.
		for (int i = drops.size(); i < count; i++) 
			drops.add(new Drop(precipitation_type));
	}
	
	@Override
	public void draw(GL10 gl) {
		if (rainStrong > 0){
			float new_x = 0;
			float rain_x = _glStrongRain.getWidth() - ResourceManager.getWidth();
			// only retry while the range is wide enough to hold a position 30dp away
			do {
				// When the streak image is no wider than the screen, new_x stays 0 and the layer
				// is drawn unshifted.
				if (rain_x > 0) {
					new_x = rnd.nextFloat() * rain_x;
				}
			} while (rain_x > 60 * ResourceManager.getDensity() && Math.abs(x - new_x) < 30 * ResourceManager.getDensity());
			x = new_x;
			
			// Only rain_high uses the strong streak image. Every other type uses the slow one,
			// including none or snow while strength fades out.
			if(precipitation_type == PrecipitationType.rain_high){
				_glStrongRain.move(- x, 0, 0);
					_glStrongRain.draw(gl);
			}
			else{
				_glSlowRain.move(- x, 0, 0);
					_glSlowRain.draw(gl);
			}
		}
		
		for (Drop drop : drops) {
			// Drop coordinates are fractions stretched over a range 150 px wider and 50 px taller,
			// then shifted back, so drops can sit partly off-screen. For example, with a width of
			// 1000, x 0 maps to -150 and x 1 maps to 1000.
			int x = (int)((ResourceManager.getWidth()+150) * drop.getX()) - 150;
			int y = (int) (((ResourceManager.getHeightOfAnimationArea()+50) * drop.getY()) - 50.0);
			
		
			GLSprite glDrop  = null;
			switch (drop.getType()) {
				case rain_min:
					glDrop = _glMiniDrop;				
					break;
				case rain_normal:
					glDrop = _glDrop;	
					break;
				case rain_max:
					glDrop = _glBigDrop;
					break;
				case snow_min:
					glDrop = _glMiniSnow;
					break;
				case snow_normal:
					glDrop = _glSnow;
					break;
				case snow_max:
					glDrop = _glBigSnow;
					break;
			}
				
			if(glDrop != null) {
				// The vertical value is flipped as height minus y before the sprite is moved.
				glDrop.move (x, ResourceManager.getHeightOfAnimationArea() - y, 0);
					glDrop.draw(gl);
			}
		}
	}
}
