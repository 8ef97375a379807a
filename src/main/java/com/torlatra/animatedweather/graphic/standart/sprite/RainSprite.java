/*
 * Animates precipitation as a full-screen rain texture plus a list of moving drop or flake
 * bitmaps. UpdateData sets the type and a target drop count, calculate eases the texture strength
 * toward a per-type ceiling and keeps the drop list near that count, and draw paints the texture
 * and then every drop. The drop list and rainStrong persist across frames, so a type change takes
 * effect gradually.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.enums.DropType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.graphic.standart.Renderable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RainSprite extends Renderable {

	private int count = 0;
	private float rainStrong = 0;
	Random rnd = new Random();
	int x = 0;
	
	private PrecipitationType precipitation_type = PrecipitationType.none;
	
	private Bitmap mBitmapMiniDrop;
	private Bitmap mBitmapDrop;
	private Bitmap mBitmapBigDrop;
	
	private Bitmap mBitmapMiniSnow;
	private Bitmap mBitmapSnow;
	private Bitmap mBitmapBigSnow;
	
	private List<Drop> drops;

    public RainSprite(){
    	mBitmapMiniDrop = ResourceManager.getBitmap(R.drawable.drop_mini);
    	mBitmapDrop = ResourceManager.getBitmap(R.drawable.drop);
    	mBitmapBigDrop = ResourceManager.getBitmap(R.drawable.drop_lage);
    	
    	mBitmapMiniSnow = ResourceManager.getBitmap(R.drawable.snow_mini);
    	mBitmapSnow = ResourceManager.getBitmap(R.drawable.snow);
    	mBitmapBigSnow = ResourceManager.getBitmap(R.drawable.snow_lage);
    	
    	ResourceManager.getBitmap(R.drawable.strong_rain);
    	ResourceManager.getBitmap(R.drawable.slow_rain);
    	
    	drops = new ArrayList<Drop>();
    }
    
    public void UpdateData(PrecipitationType value){
    	precipitation_type = value;
    	switch (precipitation_type){
    		// Target number of Drop objects; any type not listed, including none, gives 0, so
    		// calculate lets the list drain.
    		case rain_high: count = 20; break;
    		case rain_medium: count = 10; break;
    		case rain_low: count = 5; break; 
    		
    		case snow_high: count = 150; break;
    		case snow_low: count = 60; break;
    		
    		case snow_and_rain: count = 30; break;
    		
    		default: count = 0; break; 
    	}
    }
	
	@Override
	public void calculate(float timeDeltaSeconds) {
		List<Drop> delDrops = new ArrayList<Drop>();
		
		if (precipitation_type == PrecipitationType.rain_high
				|| precipitation_type == PrecipitationType.rain_medium
				|| precipitation_type == PrecipitationType.rain_low
				|| precipitation_type == PrecipitationType.snow_and_rain) {

			// rainStrong climbs 50 per second toward this ceiling; from 0 under rain_high it
			// reaches 150 after 3 seconds, while rain_low and snow_and_rain stop at 100.
			int rain_max = 100;

			if (precipitation_type == PrecipitationType.rain_high)
				rain_max = 150;

			if (precipitation_type == PrecipitationType.rain_medium)
				rain_max = 125;

			if (rainStrong < rain_max) {
				rainStrong += 50 * timeDeltaSeconds;
				if (rainStrong > rain_max)
					rainStrong = rain_max;
			}
    	
    	} else {
    		// With no rain type the strength falls at the same rate, so the texture keeps showing
    		// until it reaches 0.
    		if (rainStrong > 0){
    			rainStrong -= 50 * timeDeltaSeconds;
    			if (rainStrong < 0)
    				rainStrong = 0;		    			
    		}
    	}
		
		for (Drop drop : drops) {
			if (drop.calculate(timeDeltaSeconds, precipitation_type)) {
				// A drop whose calculate returns true is removed only while the list minus those
				// already marked still exceeds count; with 12 drops, count 10 and three returning
				// true, just two go.
				if (drops.size() - delDrops.size() > count)
					delDrops.add(drop);
			}
		}
		
		if (delDrops.size() > 0)
			for (Drop drop : delDrops) {
				drops.remove(drop);
			}
		
		// Tops the list up to count at once.
		for (int i = drops.size(); i < count; i++){
			drops.add(new Drop(precipitation_type));
		}
		
	}

	@Override
	public void draw(Canvas canvas) {
		
		if (rainStrong > 0) {
			int new_x = 0;
			int rain_x;
			
			// Picks a random offset into the texture's width beyond the screen, retrying until it
			// differs from the previous offset by at least 30 density-scaled pixels, so the
			// texture jumps each frame. With 60 or fewer such pixels to spare, the first pick stands.
			do {
				rain_x = ResourceManager.getBitmap(R.drawable.strong_rain).getWidth() - ResourceManager.getWidth();
				if (rain_x > 0)
					new_x = rnd.nextInt(rain_x);
			}while(rain_x > 60 * ResourceManager.getDensity() && Math.abs(x - new_x) < 30 * ResourceManager.getDensity());
			
			x = new_x;
			
			if (precipitation_type == PrecipitationType.rain_high)
				canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.strong_rain), -x, 0, null);
			else
				canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.slow_rain), -x, 0, null);
		}
		
		for (Drop drop : drops) {
			// Drop coordinates map onto an area reaching 150 px left of and 50 px above the
			// canvas: a getX of 0 draws at -150, and 1 at the right edge.
			int x = (int) (drop.getX() * (canvas.getWidth() + 150)) - 150;
			int y = (int) (drop.getY() * (canvas.getHeight() + 50) - 50.0);
			
			switch (drop.getType()){
				case rain_min: canvas.drawBitmap(mBitmapMiniDrop, x, y, null); break;
				case rain_normal: canvas.drawBitmap(mBitmapDrop, x, y, null); break;
				case rain_max: canvas.drawBitmap(mBitmapBigDrop, x, y, null); break;
				
				case snow_min: canvas.drawBitmap(mBitmapMiniSnow, x, y, null); break;
				case snow_normal: canvas.drawBitmap(mBitmapSnow, x, y, null); break;
				case snow_max: canvas.drawBitmap(mBitmapBigSnow, x, y, null); break;
					
				default: break;
			}
			
		}
	}

}
