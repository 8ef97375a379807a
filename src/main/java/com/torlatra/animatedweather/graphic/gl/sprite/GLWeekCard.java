/*
 * Draws one card of a week strip in OpenGL: a weather icon centred in the card, a day-name label
 * near the height + y edge and a temperature label near y. updateData sets the day and restarts a
 * counter, and calculate raises that counter by dt each frame up to 500. draw places everything
 * from the card's own x, width and height plus the y passed in on that frame. A card without data
 * shows the NA string, except the card at position 3, which shows the two string sprites built in
 * the constructor.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.animatedweather.Helper;
import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.gl.GLStringChanger;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class GLWeekCard 
{
	private WeatherDay data = null;
	private float x;
	private float upd = 0;
	private Date dayDate = new Date();
	private int day_pos = 0;
	private GLStringChanger _dayName = null;
	private GLStringChanger _temperature = null;
	private int width;
	private int height;
	private GLSprite _buy = null;
	private GLSprite _pro = null;
	
	private Paint paint_opacity;

	/**
	 * pos_x is the card's left edge, w and h its size, and day its index in the strip, which is
	 * used to pick the icon and to select the position-3 case.
	 */
	public GLWeekCard(int pos_x, int w, int h,int day)
	{
		this.day_pos = day;
		this.x = pos_x;
		this.width = w;
		this.height = h;
		
		// One paint serves all labels, so the text size that draw reads back matches the text that
		// is drawn.
		paint_opacity = new Paint();		
		paint_opacity.setColor(Color.WHITE);
		paint_opacity.setAlpha(200);
		paint_opacity.setTextSize(12 * ResourceManager.getDensity());
		paint_opacity.setAntiAlias(true);
		paint_opacity.setTypeface(Typeface.DEFAULT);
		 
		if (_buy == null) {
			_buy = GLSpriteFactory.createStringSprite(ResourceManager.getText(R.string.buy), paint_opacity);
		}
		if (_pro == null) {
			_pro = GLSpriteFactory.createStringSprite(ResourceManager.getText(R.string.pro), paint_opacity);
		}
		
		_dayName = new GLStringChanger(500, paint_opacity, Paint.Align.CENTER, 0, 0);
		_temperature = new GLStringChanger(500, paint_opacity, Paint.Align.CENTER, 0, 0);
		
		
	}
	
	public WeatherDay getData()
	{
		return this.data;
	}
	
	/**
	 * The date comes from the data when it has one; otherwise dayOfCard is used, including when d
	 * is null.
	 */
	public void updateData(WeatherDay d, Date dayOfCard)
	{
		data = d;
		
		if(data != null && data.date != null)
			dayDate = data.date;
		else
			dayDate = dayOfCard;		
		
		upd = 0;
	}
	
	/**
	 * Example: with upd at 480 and dt 30, upd becomes 510 and is clamped to 500.
	 */
	public void calculate(float dt)
	{	
		_dayName.calculate(dt);
		_temperature.calculate(dt);
		
		if (upd < 500)
			upd += dt;
		
		if(upd > 500)
			upd =500;
	}

	public void draw(GL10 gl,float y)
	{
		// Draw Icon
		GLSprite img;
		// Falls back to the night card when the day card is missing, and passes null when there is
		// no data at all.
		if(data == null)
			img = GLDayCard.getIcon(null,this.day_pos);			
		else if(data.day != null)
			img = GLDayCard.getIcon(data.day, this.day_pos);
		else
			img = GLDayCard.getIcon(data.night, this.day_pos);			
		   
		
		// The size is reset first so that centring uses the icon's natural size.
		img.resetSize();
		
		float new_height = img.getHeight();
		float new_width = img.getWidth();
		
		
		// width and height are ints, so the halves use integer division: a width of 101 gives an
		// offset of 50.
		float x_p = x + width / 2 - new_width / 2;
		float y_p = height / 2 + y - new_height / 2;

		img.move(x_p, y_p, 0);
		img.setAlpha(upd / 255.0f);
		img.draw(gl);
		
		// the card at position 3 shows the "buy pro" labels when it has no data
		if(data == null && this.day_pos == 3)
		{
			// Both sprites are centred across the card, one set in 4*density from the height + y
			// edge and the other 3*density from y.
			_buy.move(x + (width - _buy.getWidth()) / 2,height + y - _buy.getHeight() - 4 * ResourceManager.getDensity(),0);
			_buy.draw(gl);
			_pro.move(x + (width - _pro.getWidth()) / 2, 3*ResourceManager.getDensity() + y ,0);
			_pro.draw(gl);			
		}
		else
		{		
			//draw data
			String str_data = Helper.getDayShortName(dayDate);
			_dayName.update(str_data);
			// Mirrors the placement of the buy sprite, shifted by the text size because the label
			// is anchored by its baseline.
			_dayName.move(x + width / 2, height + y - paint_opacity.getTextSize() - 4 * ResourceManager.getDensity());		
			_dayName.draw(gl);		
			// The NA text is used only when there is no data; otherwise str_data is rebuilt below.
			str_data = ResourceManager.getText(R.string.NA);
			if(data == null)
			{
				_temperature.update(str_data);
				_temperature.move(x + width / 2, 3*ResourceManager.getDensity() + y);		
				_temperature.draw(gl);
			}
			else
			{
				str_data = "";
				// Positive values get a "+" and zero gets no sign, and a side equal to VALUE_NONE
				// is skipped. Example: day 5 and night -2 give "+5°/-2°".
				if(data.day != null && data.day.getTemperche() != WeatherCard.VALUE_NONE)				
					str_data += (data.day.getTemperche() > 0? "+" : "") + String.valueOf(data.day.getTemperche()) + "°";					
				
				if(data.night != null && data.night.getTemperche() != WeatherCard.VALUE_NONE)				
					str_data += (str_data != "" ?"/" : "") + (data.night.getTemperche() > 0? "+" : "") + String.valueOf(data.night.getTemperche()) + "°";			
				
				
				_temperature.update(str_data);
				_temperature.move(x + width / 2, 3*ResourceManager.getDensity() + y);		
				_temperature.draw(gl);
			}
		}
	}
}
