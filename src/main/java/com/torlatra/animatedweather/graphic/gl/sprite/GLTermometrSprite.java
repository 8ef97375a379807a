/*
 * Shows the current temperature as text on a background image at a chosen vertical position.
 * update(WeatherCard) stores the card and rebuilds the text, which is handed to a GLStringChanger.
 * calculate forwards time to that changer and draw renders it.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.enums.VerticalPositions;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.gl.GLStringChanger;

import javax.microedition.khronos.opengles.GL10;

public class GLTermometrSprite extends GLDrawElement {
	private WeatherCard curentData;
	private String str_data = "";	
	private GLStringChanger _str = null;
	private float pos = 0;
	private VerticalPositions position = VerticalPositions.Center;
	
	
	private GLSprite   mBitmapBack =GLSpriteFactory.createResourceSprite(R.drawable.temp_back); 	
	private Paint textPaint = new Paint();
	
	private float x;
	private float y;
	 
	public GLTermometrSprite(){
		textPaint.setColor(Color.WHITE);
	    textPaint.setTextAlign(Paint.Align.LEFT);
	    textPaint.setTextSize(28 * ResourceManager.getDensity());
	    textPaint.setAntiAlias(true);
	    textPaint.setTypeface(Typeface.DEFAULT);
	    
	    // This runs before _str exists, so updatePositions only sets pos here and the null check
	    // skips the text move.
	    updatePositions(position);
	    
	    x = mBitmapBack.getWidth() / 2f;
	    y = pos + mBitmapBack.getHeight() / 2f + textPaint.getTextSize() / 3;
	    
	    _str = new GLStringChanger (500,textPaint,Paint.Align.CENTER, x , ResourceManager.getHeightOfAnimationArea() - y);
	}
	
	public void updatePositions(VerticalPositions new_position)
	{
		position = new_position;
		switch (position) {
		case Top:
			// Top places the image at half its height below the top edge. Down places it at half
			// its height above the bottom.
			pos = (ResourceManager.getHeightOfAnimationArea() - mBitmapBack.getHeight()) - mBitmapBack.getHeight() / 2f;
			break;

		case Center:
			pos = (ResourceManager.getHeightOfAnimationArea() - mBitmapBack.getHeight()) / 2f;
			break;	

		case Down:
			pos = mBitmapBack.getHeight() / 2f;
			break;
		}
		if (_str != null)
			_str.move(x, pos + mBitmapBack.getHeight() / 2f - textPaint.getTextSize() / 3);
	}
			
		

	public void update()
	{		
					
		// A missing card or VALUE_NONE clears the text. Otherwise positive values get a plus sign
		// and the degree sign with the unit follows, as in "+5°" plus the unit.
		if(curentData != null && curentData.getTemperche() != WeatherCard.VALUE_NONE)
			{
				this.str_data = String.valueOf(curentData.getTemperche());
				if(curentData.getTemperche()>0)
					this.str_data = "+" + this.str_data;
						
				this.str_data = this.str_data + "°" + curentData.getTempercheEd();
			}
		else
			this.str_data="";
					
		_str.update(this.str_data);
	}
	
	public void update(WeatherCard data)
	{
		curentData = data;
		update();
	}

	
	@Override
	public void calculate(float timeDeltaSeconds) {
		_str.calculate(timeDeltaSeconds);
	}
	
	@Override
	public void draw(GL10 gl) {
		// The background is skipped when update has set the empty literal. The text itself is
		// always passed to the changer's draw.
		if(str_data != "") {
			mBitmapBack.move(0, pos, 0);
				mBitmapBack.draw(gl);
		}
		_str.draw(gl);
	}


}
