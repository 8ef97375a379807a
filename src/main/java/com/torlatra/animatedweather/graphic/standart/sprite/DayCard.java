/*
 * Draws one weather card as an icon with a temperature label, and cross-fades from the previous
 * card to a newly supplied one. updateData queues the incoming card. calculate advances the shared
 * fade counter upd each frame and promotes the new card once the counter reaches 255. draw paints
 * both cards through drawIcon with complementary alpha. The static getIcon maps a WeatherCard's
 * state to a bitmap and can be used without an instance.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.torlatra.animatedweather.LicenseManager;
import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;

public class DayCard 
{

	private Paint paint_opacity;
	private float y;
	private float x;
	private int width;
	private int height;
	private WeatherCard curent_data = null;
	private WeatherCard new_data = null;
	/**
	 * Fade progress from 0 to 255, used directly as the alpha of the incoming card; 255 means no
	 * transition is running.
	 */
	private float upd = 0.0f;
	
	
	
	public DayCard(int posX,int w,int h)
	{
		x = posX;
		width = w;
		height = h;
		paint_opacity = new Paint();
		paint_opacity.setAlpha(200);
		paint_opacity.setColor(Color.WHITE);
		paint_opacity.setTextAlign(Align.RIGHT);
		paint_opacity.setTextSize(12 * ResourceManager.getDensity());
		paint_opacity.setAntiAlias(true);
		paint_opacity.setTypeface(Typeface.DEFAULT);
	}
	
	/**
	 * If a previous transition has not finished, its pending card is promoted to current at once,
	 * so the fade always starts from the last card given; the counter then restarts at 0.
	 */
	public void updateData(WeatherCard data)
	{
		if(new_data != null)
		{
			curent_data = new_data;
		}
		new_data = data;
		upd = 0.0f;
	}
	
	/**
	 * The counter grows by 255 per second, so a fade takes one second. With a 0.5 s delta, upd
	 * goes 0 → 127.5 → 255 (capped), after which the new card becomes current and the pending slot
	 * is cleared.
	 */
	public void calculate(float timeDeltaSeconds)
	{
		
		if(upd < 255)
		{
			upd = upd + timeDeltaSeconds * 255.0f;
			if(upd >= 255)
			{
				upd = 255.0f;
				curent_data = new_data;
				new_data = null;
			}
		}
	}
	
	public static Bitmap getIcon(WeatherCard weather)
	{
		return getIcon(weather,0);
	}
	
	/**
	 * Checks run in priority order: missing data or a temperature of VALUE_NONE gives the
	 * placeholder, lightning wins over precipitation, and precipitation wins over cloud cover.
	 * Heavy rain, mixed snow and rain, heavy snow and strong clouds each use one bitmap regardless
	 * of isDay.
	 */
	public static Bitmap getIcon(WeatherCard weather,int day)
	{
		Bitmap curent_bmp;
		if(weather == null || weather.getTemperche() == WeatherCard.VALUE_NONE)
		{
			// Only day index 3 with LicenseManager state 0 gets the key bitmap instead of the
			// placeholder.
			if(day == 3 && LicenseManager.getCurentState() == 0)
			{	
				curent_bmp = ResourceManager.getBitmap(R.drawable.key);
			}
			else curent_bmp = ResourceManager.getBitmap(R.drawable.icon_na);
		}
		else
		{
			if(weather.isLighting) 
			{
				if(weather.isDay)
					curent_bmp = ResourceManager.getBitmap(R.drawable.icon_10);
				else curent_bmp = ResourceManager.getBitmap(R.drawable.icon_11);
			}
			else
			{
				switch(weather.precipitationType)
				{
					case rain_low:
					case rain_medium:
						if(weather.isDay)
							curent_bmp = ResourceManager.getBitmap(R.drawable.icon_6);
						else curent_bmp = ResourceManager.getBitmap(R.drawable.icon_7);
						break;
						
					case rain_high:
						curent_bmp = ResourceManager.getBitmap(R.drawable.icon_12);
						break;
					case snow_and_rain:
						curent_bmp = ResourceManager.getBitmap(R.drawable.icon_14);
						break;
					case snow_low:
						if(weather.isDay)
							curent_bmp = ResourceManager.getBitmap(R.drawable.icon_8);
						else curent_bmp = ResourceManager.getBitmap(R.drawable.icon_9);
						break;
					case snow_high:
						curent_bmp = ResourceManager.getBitmap(R.drawable.icon_13);
						break;
					default:
						switch(weather.cloudType)
						{
							case light:
								if(weather.isDay)
									curent_bmp = ResourceManager.getBitmap(R.drawable.icon_2);
								else curent_bmp = ResourceManager.getBitmap(R.drawable.icon_3);
								break;
							case medium:
								if(weather.isDay)
									curent_bmp = ResourceManager.getBitmap(R.drawable.icon_4);
								else curent_bmp = ResourceManager.getBitmap(R.drawable.icon_5);
								break;
							case strong:
								curent_bmp = ResourceManager.getBitmap(R.drawable.icon_15);
								break;
							default:
								if(weather.isDay)
									curent_bmp = ResourceManager.getBitmap(R.drawable.icon_0);
								else curent_bmp = ResourceManager.getBitmap(R.drawable.icon_1);
								break;
						}
						break;
				}
			}
		}
		return curent_bmp;
	}
	
	/**
	 * Alpha 0 or a null card draws nothing. The icon is scaled to 34 dp high with its width kept
	 * in proportion, so a 64×48 bitmap at density 1.5 becomes 68×51. It is centred vertically
	 * against the card height, 4 dp from the left.
	 */
	private void drawIcon(Canvas canvas,WeatherCard weather,int op)
	{
		if(op == 0 || weather == null) return;
		paint_opacity.setAlpha(op);
		Bitmap img = getIcon(weather);
		float new_height = 34 * ResourceManager.getDensity();
		float new_width = img.getWidth() * new_height / img.getHeight();
		float x_p = x + 4.0f * ResourceManager.getDensity();
		float y_p = y  + height / 2 - new_height / 2.0f;
		canvas.drawBitmap(img,null,new RectF(x_p,y_p,x_p + new_width,y_p + new_height),paint_opacity);
		String str_data = ResourceManager.getText(R.string.NA);
		// Positive values gain a plus sign, so 5 becomes "+5°"; zero and negatives are shown as
		// String.valueOf gives them.
		if(weather.getTemperche() != WeatherCard.VALUE_NONE)
		{
			str_data = String.valueOf(weather.getTemperche()) + "°"; 
			if(weather.getTemperche() > 0)
				str_data = "+" + str_data; 
		}
		// The text is right-aligned, so this x is where the label ends, 5 dp inside the right
		// edge.
		canvas.drawText(str_data,x + width - 5.0f * ResourceManager.getDensity(),y + height / 2 + 5.0f * ResourceManager.getDensity(),paint_opacity);
	}
	
	public void draw(Canvas canvas,float y)
	{
		// drawIcon reads the y field, so it must be set before either call.
		this.y = y;
		if(upd < 255.0f)
		{
			// During a fade the two alphas sum to 255; at upd 100 the new card is drawn at 100 and
			// the old one over it at 155.
			drawIcon(canvas,new_data,(int)upd);
			drawIcon(canvas,curent_data,255 - (int)upd);
		}
		else 
		{
			drawIcon(canvas,curent_data,255);
		}
	}
	

}
