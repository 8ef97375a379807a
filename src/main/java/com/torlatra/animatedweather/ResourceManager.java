/*
 * Static access to what the sprites need from the app's resources: screen size and density from
 * the display metrics, the height of the surface the scene draws on, texts, and decoded bitmaps
 * kept in a cache. The picked background (R.id.item_select_image) is the image saved as the file
 * "background" in the app's files folder.
 */
package com.torlatra.animatedweather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.torlatra.animatedweather.beta.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ResourceManager
{
	static final String SELECTED_IMAGE_FILE = "background";

	private static HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private static volatile int heightOfAnimationArea = 0;

	private static DisplayMetrics getMetrics()
	{
		return WeatherApplication.getAppContext().getResources().getDisplayMetrics();
	}

	public static float getDensity()
	{
		return getMetrics().density;
	}

	public static int getWidth()
	{
		return getMetrics().widthPixels;
	}

	public static int getHeight()
	{
		return getMetrics().heightPixels;
	}

	/**
	 * The height of the surface the scene draws on, once a surface has reported it; until then the
	 * display height.
	 */
	public static int getHeightOfAnimationArea()
	{
		return heightOfAnimationArea > 0 ? heightOfAnimationArea : getHeight();
	}

	public static void setHeightOfAnimationArea(int height)
	{
		heightOfAnimationArea = height;
	}

	public static String getText(int id)
	{
		return WeatherApplication.getAppContext().getString(id);
	}

	/**
	 * Decodes once and hands out the cached bitmap afterwards. A cached bitmap that has been
	 * recycled (a GL sprite recycles its source when its texture goes) is decoded again. The picked
	 * background is read from its file on every call, since a new pick replaces the file under the
	 * same id; without the file it is the canyon drawable.
	 */
	public static synchronized Bitmap getBitmap(int id)
	{
		if (id == R.id.item_select_image)
		{
			try
			{
				InputStream in = WeatherApplication.getAppContext().openFileInput(SELECTED_IMAGE_FILE);
				try
				{
					return BitmapFactory.decodeStream(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				// No picked image saved: the canyon stands in.
				id = R.drawable.canyon;
			}
		}

		Bitmap bmp = bitmaps.get(id);
		if (bmp == null || bmp.isRecycled())
		{
			bmp = BitmapFactory.decodeResource(WeatherApplication.getAppContext().getResources(), id);
			bitmaps.put(id, bmp);
		}
		return bmp;
	}

	/**
	 * Cuts the text so that it fits maxWidth, ending it with "..." when cut.
	 */
	public static String getCroupString(String text, Paint paint, float maxWidth)
	{
		if (paint.measureText(text) <= maxWidth)
			return text;

		int len = text.length();
		while (len > 0 && paint.measureText(text.substring(0, len) + "...") > maxWidth)
			len--;
		return text.substring(0, len) + "...";
	}

	public static String convertFirstCharToUpper(String text)
	{
		if (text.length() == 0)
			return text;
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	public static float getStringWidth(String text, Paint paint)
	{
		return paint.measureText(text);
	}
}
