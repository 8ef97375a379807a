/*
 * Draws lightning bolts in bursts over the scene and signals a shared dark sprite around each
 * flash. A countdown in light_time runs only while setLaitning has switched lightning on. Once the
 * countdown runs out, calculate marks the dark sprite and the next draw shows one of three bolt
 * images at a random spot, then clears that mark. The starting values give a first burst after 5
 * seconds.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GLLaitningSprite extends GLDrawElement {
	
	private GLSprite _glLait1 = GLSpriteFactory.createResourceSprite(R.drawable.lightning0); 
	private GLSprite _glLait2 = GLSpriteFactory.createResourceSprite(R.drawable.lightning1); 
	private GLSprite _glLait3 = GLSpriteFactory.createResourceSprite(R.drawable.lightning2); 
	
	private GLSprite _glLait;
	
	private int count_of_light = 3;
	private float light_time = 5;
	private Boolean litning = false;		
	private Random rnd = new Random();
	private GLDarkSprite darkSprie = null;
	
	public GLLaitningSprite(GLDarkSprite dark){		
		darkSprie = dark;
	}

	@Override
	public void calculate(float timeDeltaSeconds) {
		if(litning){
			// The delta is divided by 1000, so it is taken as milliseconds.
			light_time = light_time - timeDeltaSeconds / 1000;
			darkSprie.setLaitning (light_time < 0);
		}
	}
	
	public void setLaitning (Boolean isLitning) {
		litning = isLitning;
		darkSprie.setLaitning (false);
	}
	
	@Override
	public void draw(GL10 gl) {
		if(!litning | light_time >= 0)
			return;
		
		count_of_light --;
		
		// With count_of_light starting at 3, the first burst draws four bolts 0 to 1/3 s apart.
		// Each later burst draws 2 or 3 bolts, because the count is reset to 1 or 2, and then
		// waits 1 to 4 s.
		if(count_of_light < 0){
			light_time = 1 + rnd.nextFloat() * 3;			
			count_of_light = rnd.nextInt(2) + 1;
		}
		else{
			light_time = rnd.nextFloat() / 3;
		}
			
		switch (rnd.nextInt(3)) {
		case 0:
			_glLait = _glLait1;
			break;
		case 1:
			_glLait = _glLait2;
			break;
		case 2:
			_glLait = _glLait3;
			break;
		default:
			break;
		}
		
			// The bolt is centred horizontally with a random shift of ±150 dp. It sits at a third
			// of the animation height plus 50 to 150 dp.
			_glLait.move (ResourceManager.getWidth() / 2 - _glLait.getWidth() / 2f + 
							((rnd.nextFloat() * 300 * ResourceManager.getDensity()) - 150 * ResourceManager.getDensity()),
							
					(ResourceManager.getHeightOfAnimationArea() / 3 - _glLait.getHeight() / 2f +
							(rnd.nextFloat() * 100 * ResourceManager.getDensity()) + 50 * ResourceManager.getDensity()), 0);		
			
			_glLait.draw(gl);
			
			darkSprie.setLaitning (false);
	}
	

}
