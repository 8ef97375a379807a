/*
 * Shows the temperature as text over a background plate and cross-fades from the previous reading
 * to a new one. update builds the new string from a WeatherCard, calculate advances the fade
 * counter and on completion makes the new string current, and draw places the plate by the chosen
 * vertical position and paints both strings with opacities taken from the counter.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.enums.VerticalPositions;
import com.torlatra.animatedweather.graphic.standart.Renderable;

public class TermometrSprite extends Renderable {
	
	private String str_curent_data = "";
    private String str_new_data = "";
    private WeatherCard curentData;
    private float upd = 0.0f;   
    private int pos = 0;
    
    private VerticalPositions position = VerticalPositions.Center;
    
    private Bitmap mBitmapBack = ResourceManager.getBitmap(R.drawable.temp_back);
    private Paint textPaint = new Paint();
    private Paint opacityPaint;
    
    public TermometrSprite(){
    	
    	textPaint.setColor(Color.WHITE);
    	textPaint.setTextAlign(Paint.Align.CENTER);
    	textPaint.setTextSize(28 * ResourceManager.getDensity());
    	textPaint.setAntiAlias(true);
    	textPaint.setTypeface(Typeface.DEFAULT);
    	
    	opacityPaint = new Paint();
    	opacityPaint.setAlpha(0xFF);

    	// Initial placement centres the plate in the animation area; draw recalculates it from the
    	// canvas each frame.
    	pos = (ResourceManager.getHeightOfAnimationArea() - mBitmapBack.getHeight()) / 2; 
    	
    	x = mBitmapBack.getWidth()/2;
    	y = pos + mBitmapBack.getHeight()/2 + textPaint.getTextSize()/3;    	
    }
    
    public void updatePositions(VerticalPositions new_position){
    	position = new_position;
    }
    
	public void update(){
		// Rebuilds the string from the stored card, whereas update(WeatherCard) replaces the card
		// first.
		if (upd < 255)
			str_curent_data = str_new_data;
		
		if (curentData != null && curentData.getTemperche() != WeatherCard.VALUE_NONE) {
			str_new_data = String.valueOf(curentData.getTemperche());
			
        	// Only positive values get a plus sign, so 5 becomes +5 and 0 stays 0, followed by a
        	// degree sign and the unit.
        	if(curentData.getTemperche() > 0)
        		str_new_data = "+" + str_new_data;
        	
        	str_new_data += "\u00B0";
        	str_new_data +=  curentData.getTempercheEd();
		} else
			str_new_data = "";
		
        // Resetting the counter restarts the cross-fade from the string just moved into
        // str_curent_data.
        upd = 0.0f;
	}
	
	public void update(WeatherCard data){
		curentData = data;
		
		if (upd < 255)
			str_curent_data = str_new_data;
		
		if (data != null && data.getTemperche() != WeatherCard.VALUE_NONE) {
			str_new_data = String.valueOf(data.getTemperche());
			
        	if(data.getTemperche() > 0)
        		str_new_data = "+" + str_new_data;
        	
        	str_new_data += "\u00B0";
        	str_new_data +=  data.getTempercheEd();
		} else
			str_new_data = "";
		
        upd = 0.0f;
	}

	@Override
	public void calculate(float timeDeltaSeconds){
		if(upd < 255) {
			// The fade lasts one second; at its end the new string becomes current and the new
			// slot is emptied.
			upd += 255 * timeDeltaSeconds;
			if (upd >= 255) {
				upd = 255;
				str_curent_data = str_new_data;
				str_new_data = "";
			}
		}
	}
		
	public void drawTemp(Canvas canvas, String text, int opacity){
		textPaint.setAlpha(opacity);
     	canvas.drawText(text, x, y, textPaint);
	}
	
	@Override
	public void draw(Canvas canvas){
		
		switch (position){
			case Top:		  pos = mBitmapBack.getHeight()/2; break;
			// Down mirrors Top, leaving half the plate height between the plate and the bottom
			// edge.
			case Center:	  pos = (canvas.getHeight() - mBitmapBack.getHeight()) / 2; break;
			case Down:        pos = canvas.getHeight() - mBitmapBack.getHeight() -  mBitmapBack.getHeight()/2; break;
		}
		
    	y = pos + mBitmapBack.getHeight()/2 + textPaint.getTextSize()/3;
    	
    	if (str_new_data != "" || str_curent_data != "")
    		canvas.drawBitmap(mBitmapBack, 0, pos, opacityPaint);
       
        // Halfway, with upd at 127.5, the new text has alpha 127 and the old one 100; once
        // finished, the current text stays at 200.
        if(upd < 255){ 
        	drawTemp(canvas, str_new_data, (int)upd);
        	drawTemp(canvas, str_curent_data, 200 - (int)(upd * 200 / 255));
		} else
			drawTemp(canvas, str_curent_data, (int)(upd * 200 / 255));	
	}
}
