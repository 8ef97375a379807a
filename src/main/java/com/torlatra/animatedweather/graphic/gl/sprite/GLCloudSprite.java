/*
 * Draws rows of repeating cloud strips in one of three intensities and cross-fades from the
 * previous intensity when UpdateData switches to a new one. calculate advances a shared time and
 * raises the fade level upd from 0 to 255. draw paints the old type at 255 - upd and the new type
 * at upd. Only the first count of the five random lanes are drawn. Each lane has its own start
 * fraction, vertical offset and speed, and is tiled across the screen, shifted by the dislocation
 * set from outside.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.PointF;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GLCloudSprite extends GLDrawElement{

	private GLSprite _cloudLightg = null;
	private GLSprite _cloudNormal = null;
	private GLSprite _cloudHard = null;

	private Random rnd = new Random();
	
	/**
	 * Number of lanes drawn out of the five prepared.
	 */
	private int count  = 3;
	
	/**
	 * Base height of the lanes, measured from the top of the animation area.
	 */
	private float y = 0;
	
	/**
	 * Fade progress, 0 to 255, of the current cloud type over the previous one.
	 */
	private float upd = 0;
	
	
	/**
	 * Horizontal pixel shift added to every cloud copy.
	 */
	private float curentDisloacation = 0;
	
	
	public GLCloudSprite()
	{
		_cloudLightg = GLSpriteFactory.createResourceSprite(R.drawable.clouds_light);
		_cloudNormal = GLSpriteFactory.createResourceSprite(R.drawable.clouds);
		_cloudHard = GLSpriteFactory.createResourceSprite(R.drawable.clouds_storm);
		
		// The base line sits at three quarters of the area height, raised by one and a half cloud
		// heights.
		y = ResourceManager.getHeightOfAnimationArea() * 3/4 - _cloudNormal.getHeight()*1.5f;
		
		positions = new PointF[5];
		speeds = new double[5];
		dislocations = new double[5];
		for(int i = 0; i < 5; i++)
		{
			// Each lane gets a start fraction in [0,1) and a vertical offset between -150 and 0
			// density-scaled units.
			positions[i] = new PointF(rnd.nextFloat(), rnd.nextInt((int)(150 * ResourceManager.getDensity())) - 150 * ResourceManager.getDensity());
			speeds[i] = 0.01 + rnd.nextFloat()/20;
			dislocations[i] = rnd.nextFloat()*Math.PI;
		}
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
		// time grows by delta/1000 per call, and each lane's position scales with it through its
		// speed.
		time += timeDeltaSeconds/1000;
		
		if(upd < 255)
		{
			// upd rises by 255/2 for every 1000 units of delta, so a full fade takes 2000 units;
			// the clamp below stops overshoot.
			upd += (timeDeltaSeconds/1000)*255/2;
		}
		if(upd > 255) upd = 255;
	}

	public void setCurentDislocation(float dif)
	{
		curentDisloacation = dif;
	}
	
	
	public void drawCloud(GL10 gl, CloudType type, float opacity)
	{
		// A null previous type before the first change, or none, draws nothing.
		if(type == null || type == CloudType.none) return;
		
		GLSprite mCloud = null;
		switch(type)
		{
		case light:	mCloud = _cloudLightg;
					break;
		case medium: mCloud = _cloudNormal;
					break;
		case strong: mCloud = _cloudHard;
					break;
		}
		
		PointF pos;
		float x;
		int n = 0;
		float l = mCloud.getWidth();
		for(int i = 0; i < count; i++)
		{
			n = 0;
			pos = positions[i];
			x = (float)(pos.x + speeds[i]*time);
			// Subtracting the ceiling leaves a value in (-1, 0]; x = 2.3 gives 2.3 - 3 = -0.7, so
			// a lane wraps each time it has moved a full sprite width.
			x = (float)(x - Math.ceil(x));
			// tile the cloud sprite across the screen, skipping copies left of the visible area
			do
			{
				if(x*l + curentDisloacation + n*l > 0)
				{
					// Copy n starts (x - 1 + n) sprite widths from the left plus the shift, and
					// copies are added until one starts past the screen width.
					mCloud.move(-l + x*l + curentDisloacation + n*l , ResourceManager.getHeightOfAnimationArea() - mCloud.getHeight() - (y + pos.y), 0);
					// Opacity arrives in 0..255 and is turned into 0..1 alpha.
					mCloud.setAlpha(opacity/255);
					mCloud.draw(gl);
				}
				n += 1;
			}while(-l + x*l + curentDisloacation + n*l < ResourceManager.getWidth());
		}		
	}

	
	private CloudType prev_type;		//Предыдущий тип
	private CloudType curent_type = CloudType.none;		//Текущий тип
		
	@Override
	public void draw(GL10 gl) {
		if(positions == null) return;
		
		
		// While the fade runs, the old type is drawn underneath at the complementary opacity.
		if(upd < 255)
		{
			drawCloud(gl, prev_type, 255 - upd);
		}
		drawCloud(gl, curent_type, upd);
	}
	
	
	private PointF []positions;
	private double []speeds;
	private double []dislocations;
	
	double time = 0;
	
	/**
	 * Only an actual change restarts the fade and rerolls the lane speeds. Stronger clouds get
	 * faster ranges: light about 0.01 to 0.039, medium 0.01 to 0.05, strong 0.02 to about 0.087.
	 */
	public void UpdateData(final CloudType new_type)
	{
		if(curent_type != new_type)
		{
			upd = 0;
			switch(new_type)
			{
				case light:
						for(int i = 0; i < 5; i++)
						{
							speeds[i] = 0.01 + (rnd.nextFloat()/35);
						}
						break;
				case medium:
						for(int i = 0; i < 5; i++)
						{
							speeds[i] = 0.01 + (rnd.nextFloat()/25);
						}
						break;
				case strong:
						for(int i = 0; i < 5; i++)
						{
							speeds[i] = 0.02 + (rnd.nextFloat()/15);
						}
						break;
			}
			prev_type = curent_type;
			curent_type = new_type;
		}
	}

}
