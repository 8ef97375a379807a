/*
 * Draws one card of a week strip on a canvas: a weather icon centred in a width by height box at
 * horizontal offset x, with a day label above it and a temperature line below it. updateData swaps
 * in a new day and restarts a fade, calculate raises the fade level each frame, and draw paints
 * with that level as alpha. calculate must therefore run between draws for the card to become
 * visible.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.torlatra.animatedweather.Helper;
import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;

import java.util.Date;

public class WeekCard {
	private WeatherDay data = null;
	
	/**
	 * Fade level used as paint alpha, from 0 to 255; updateData resets it to 0.
	 */
	private float upd = 0;
	
	/**
	 * Slot index of the card; it is passed to DayCard.getIcon, and slot 3 without data draws the
	 * buy and pro texts.
	 */
	private int day_pos = 0;
	
	private float x;
	
	private int width;
	private int height;
	
	private Paint paint_opacity;
	
	/**
	 * Date whose short day name is drawn as the top label; it holds the construction time until
	 * updateData sets it.
	 */
	private Date dayDate = new Date();
	
	public WeekCard(int pos_x, int w, int h, int day)
	{
		this.day_pos = day;
		this.x = pos_x;
		this.width = w;
		this.height = h;
		
		this.paint_opacity = new Paint();
		this.paint_opacity.setAlpha(200);
		this.paint_opacity.setColor(Color.WHITE);
		
		this.paint_opacity.setTextAlign(Align.CENTER);
		this.paint_opacity.setTextSize(12*ResourceManager.getDensity());
		this.paint_opacity.setAntiAlias(true);
		this.paint_opacity.setTypeface(Typeface.DEFAULT);
	}

	public WeatherDay getData() {
		return this.data;
	}
	
	public void updateData(WeatherDay data, Date dateOfDay)
	{
		this.data = data;
		// The day's own date wins; the caller's date is used only when data or its date is null.
		if (data!= null && data.date != null)
 		    this.dayDate = data.date;
		else
			this.dayDate = dateOfDay;
		this.upd = 0;
	}
	
	public void calculate(float timeDeltaSeconds)
	{
		// Adds 255 per second of elapsed time, so a full fade-in lasts one second; a delta of 0.02
		// adds 5.1, and the clamp below keeps the sum from passing 255.
		if (this.upd < 255)
			this.upd += timeDeltaSeconds * 255;
		if (this.upd > 255)
			this.upd = 255;
	}
	
	public void draw(Canvas canvas, float y)
	{
		// Replaces the alpha set in the constructor with the current fade level, truncated to an
		// int.
		this.paint_opacity.setAlpha((int)this.upd);
		
		Bitmap img;
		// The icon comes from the day part, falling back to the night part when the day part is
		// null; with no data at all getIcon receives null.
		if (this.data == null)
		{
			img = DayCard.getIcon(null, this.day_pos);
		}
		else if (this.data.day != null)
			img = DayCard.getIcon(this.data.day, this.day_pos);
		else
			img = DayCard.getIcon(this.data.night, this.day_pos);
		
		float new_height = img.getHeight();
		float new_width = img.getWidth();
				
		// width / 2 and height / 2 are integer divisions; with width 75 and a 40 pixel wide icon
		// the icon starts at x + 37 - 20 = x + 17.
		float x_p = this.x + this.width / 2 - new_width / 2;
		float y_p = this.height / 2 + y - new_height / 2;
		canvas.drawBitmap(img, x_p, y_p, this.paint_opacity);
		
		if (this.data == null && this.day_pos == 3)
		{
			canvas.drawText(ResourceManager.getText(R.string.buy), this.x + this.width / 2,this.paint_opacity.getTextSize() + y, this.paint_opacity);
			canvas.drawText(ResourceManager.getText(R.string.pro),this.x + this.width / 2, this.height + y - 2 * ResourceManager.getDensity(), this.paint_opacity);
		}
		else
		{
		    String str_data = Helper.getDayShortName(this.dayDate);
		    // The top text baseline sits one text height below y; the bottom text baseline sits 2
		    // density units above the card's bottom edge.
		    canvas.drawText(str_data, this.x + this.width / 2,this.paint_opacity.getTextSize() + y, this.paint_opacity);
			
		    str_data = ResourceManager.getText(R.string.NA);
		    if (this.data == null)
		    {			
			    canvas.drawText(str_data, this.x + this.width / 2, this.height + y - 2 * ResourceManager.getDensity(), this.paint_opacity);
		    }
		    else
		    {
			    str_data = "";
			    // Builds day/night temperatures with + on positive values: day 5 and night -2 give
			    // "+5°/-2°", a missing day with night 3 gives "+3°", and both missing leave the
			    // line empty.
			    if (this.data.day != null && this.data.day.getTemperche() != WeatherCard.VALUE_NONE)
			    {
				    str_data =  ( this.data.day.getTemperche() > 0 ? "+" : "") + String.valueOf(this.data.day.getTemperche()) + "°";
			    }
			    if (this.data.night != null && this.data.night.getTemperche() != WeatherCard.VALUE_NONE)
			    {
				    // The slash is added only when a day temperature was already written.
				    str_data +=  (str_data != "" ? "/" : "") + (this.data.night.getTemperche() > 0 ? "+" : "") + String.valueOf(this.data.night.getTemperche()) + "°";
			    }
			
			    canvas.drawText(str_data, this.x + this.width / 2, this.height + y - 2 * ResourceManager.getDensity(), this.paint_opacity);
		    }
		}
	}
}
