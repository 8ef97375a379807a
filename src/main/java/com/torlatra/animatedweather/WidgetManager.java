package com.torlatra.animatedweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.graphic.standart.sprite.DayCard;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.StringValue;
import com.torlatra.animatedweather.widget.WidgetInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Draws the widget pictures from the stored forecast and asks both widget providers to redraw.
 * Mode 0 is the 2x1 (icon and temperature), mode 1 the 4x2 (clock and date above, city, icon and
 * temperature below); each 4x2 picture sets the alarm that redraws it at the next minute.
 */
public class WidgetManager
{
	public static final String UPDATE_ACTION = "UPDATE_ACTION";
	public static final String UPDATE_ACTION_TIME = "UPDATE_ACTION_TIME";
	
	public static Bitmap getWidgetView(Context context, int mode, WidgetInfo info)
	{
		WeatherCard card = getCurentCard();
		
		if (mode == 0)
			return draw_2_1(card);
		
		Bitmap bmp = draw_4_2(card);
		setTimeAlarm(context);
		return bmp;
	}
	
	/**
	 * Sends UPDATE_ACTION within this package, so both providers receive it once and redraw their
	 * enabled widgets.
	 */
	public static void updateWidget()
	{
		Context context = WeatherApplication.getAppContext();
		
		context.sendBroadcast(new Intent(UPDATE_ACTION).setPackage(context.getPackageName()));
	}
	
	/**
	 * One-shot alarm at the start of the next minute; a new one replaces the one still pending.
	 */
	private static void setTimeAlarm(Context context)
	{
		Calendar next = Calendar.getInstance();
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, 1);
		
		Intent intent = new Intent(UPDATE_ACTION_TIME).setClass(context, WidgetProvider_4_2.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, next.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Today's card by hour, chosen as the wallpaper chooses it: the first of the first four days
	 * not before today, its gaps filled backwards, then morning before 10, day before 17, evening
	 * before 21, else night. Null when no forecast is stored.
	 */
	private static WeatherCard getCurentCard()
	{
		WeatherWeek week = LocalDataMng.getWeather();
		if (week == null)
			return null;
		
		Date now = new Date();
		int curent_dat = now.getYear() * 500 + now.getMonth() * 40 + now.getDate();
		int i;
		for (i = 0; i < 4; i++)
		{
			Date date = week.getDay(i) != null ? week.getDay(i).date : null;
			if (date != null && curent_dat <= date.getYear() * 500 + date.getMonth() * 40 + date.getDate())
				break;
		}
		if (week.getDay(i) == null)
			return null;
		
		WeatherDay day = week.getDay(i).clone();
		if (day.evening == null && day.night != null)
			day.evening = day.night;
		if (day.day == null && day.evening != null)
		{
			day.day = day.evening.clone();
			day.day.isDay = true;
		}
		if (day.morning == null && day.day != null)
			day.morning = day.day;
		
		int hour = now.getHours();
		if (hour < 10)
			return day.morning;
		else if (hour < 17)
			return day.day;
		else if (hour < 21)
			return day.evening;
		return day.night;
	}
	
	/**
	 * "+5°" for positive values, "-3°" or "0°" otherwise, N/A when unknown.
	 */
	private static String getTempText(WeatherCard card)
	{
		if (card == null || card.getTemperche() == WeatherCard.VALUE_NONE)
			return ResourceManager.getText(R.string.NA);
		
		String text = String.valueOf(card.getTemperche()) + "°";
		return (card.getTemperche() > 0) ? "+" + text : text;
	}
	
	private static Paint getTextPaint(float size, Align align)
	{
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(align);
		paint.setTextSize(size * ResourceManager.getDensity());
		return paint;
	}
	
	/**
	 * Draws the card's icon, iconHeight dp high, with its left edge at x and centred on y.
	 */
	private static void drawIcon(Canvas canvas, WeatherCard card, float x, float y, float iconHeight)
	{
		Bitmap icon = DayCard.getIcon(card);
		float height = iconHeight * ResourceManager.getDensity();
		float width = icon.getWidth() * height / icon.getHeight();
		canvas.drawBitmap(icon, null, new RectF(x, y - height / 2, x + width, y + height / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
	}
	
	/**
	 * 146x72 dp: widget_bg, the icon on the left, the temperature right-aligned.
	 */
	private static Bitmap draw_2_1(WeatherCard card)
	{
		float density = ResourceManager.getDensity();
		int width = (int)(146 * density);
		int height = (int)(72 * density);
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.widget_bg), null, new RectF(0, 0, width, height), null);
		
		drawIcon(canvas, card, 8 * density, height / 2, 48);
		
		Paint paint = getTextPaint(24, Align.RIGHT);
		canvas.drawText(getTempText(card), width - 8 * density, height / 2 + 8 * density, paint);
		
		return bmp;
	}
	
	/**
	 * 294x146 dp in two halves on widget_bg: above the time (24-hour or 12-hour as
	 * Is24HourFormat says) over the date; below the city on the left, the icon and the temperature
	 * on the right.
	 */
	private static Bitmap draw_4_2(WeatherCard card)
	{
		float density = ResourceManager.getDensity();
		int width = (int)(294 * density);
		int height = (int)(146 * density);
		int half = height / 2;
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Bitmap back = ResourceManager.getBitmap(R.drawable.widget_bg);
		canvas.drawBitmap(back, null, new RectF(0, 0, width, half), null);
		canvas.drawBitmap(back, null, new RectF(0, half, width, height), null);
		
		// upper half: time and date
		Date now = new Date();
		String time = new SimpleDateFormat(SettingsMng.instance().getBool(BoolValue.Is24HourFormat) ? "HH:mm" : "h:mm a").format(now);
		canvas.drawText(time, width / 2, 40 * density, getTextPaint(32, Align.CENTER));
		
		Paint datePaint = getTextPaint(13, Align.CENTER);
		String date = DateFormat.getDateInstance(DateFormat.FULL).format(now);
		canvas.drawText(ResourceManager.getCroupString(date, datePaint, width - 16 * density), width / 2, 62 * density, datePaint);
		
		// lower half: city, icon and temperature
		Paint tempPaint = getTextPaint(24, Align.RIGHT);
		String temp = getTempText(card);
		float tempWidth = ResourceManager.getStringWidth(temp, tempPaint);
		float iconX = width - 8 * density - tempWidth - 72 * density;
		drawIcon(canvas, card, iconX, half + half / 2, 48);
		canvas.drawText(temp, width - 8 * density, half + half / 2 + 8 * density, tempPaint);
		
		Paint cityPaint = getTextPaint(16, Align.LEFT);
		String city = SettingsMng.instance().getString(StringValue.CityName);
		canvas.drawText(ResourceManager.getCroupString(city, cityPaint, iconX - 16 * density), 8 * density, half + half / 2 + 6 * density, cityPaint);
		
		return bmp;
	}
}
