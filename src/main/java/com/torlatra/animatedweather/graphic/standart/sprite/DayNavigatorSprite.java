/*
 * The day navigator: a panel at the bottom of the animation area that slides between three
 * heights, 0 the handle, 1 the four parts of the selected day, 2 those plus four days of the week
 * from the first forecast day not before today. A time position runs over the selected day, 0
 * morning, 1/3 day, 2/3 evening and 1 night. Every change of it goes out through dayChange, and
 * every change of day or of the part band (the wallpaper's bands, split at 1/6, 1/2 and 5/6)
 * through weatherChange. Background swipes move the time, taps on the cards pick a part or a day,
 * and the demo moves the time on by itself, day after day.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.animatedweather.Alignment;
import com.torlatra.animatedweather.LicenseManager;
import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.graphic.standart.Renderable;

import java.util.Calendar;
import java.util.Date;

public class DayNavigatorSprite extends Renderable
{
	public static interface OnWeatherChangeListner
	{
		/**
		 * newWeather is null when the day has no data; day counts from today (0..3).
		 */
		public void weatherChange(WeatherCard newWeather, int day);
		public void dayChange(float time);
		public void goToWeb();
	}
	
	/**
	 * Time units per second: a glide crosses one part (1/3) in a third of a second, the demo
	 * crosses a day in ten seconds.
	 */
	private static final float GLIDE_SPEED = 1.0f;
	private static final float DEMO_SPEED = 0.1f;
	
	private OnWeatherChangeListner listner = null;
	
	private WeatherWeek week = null;
	/**
	 * Index in the week of the first day not before today; the selected day and the week cards
	 * count from it.
	 */
	private int firstDay = 0;
	private int day = 0;
	private float time = 0;
	/**
	 * Where the time glides to; equal to time while nothing glides.
	 */
	private float target = 0;
	private boolean swiping = false;
	private float swipStart = 0;
	private boolean demo = false;
	/**
	 * Day and band last reported through weatherChange; -1 forces the next report.
	 */
	private int lastDay = -1;
	private int lastBand = -1;
	
	private DayCard[] dayCards = new DayCard[4];
	private WeekCard[] weekCards = new WeekCard[4];
	
	private Alignment yAlignment;
	/**
	 * Open height of the panel in pixels; it follows yAlignment except during a drag.
	 */
	private float pos = 0;
	private float handleHeight;
	private float dayHeight;
	private float weekHeight;
	private float cardWidth;
	private float width;
	
	private boolean down = false;
	private boolean lock = true;
	private float start_y;
	private float down_x;
	private float down_y;
	private int pushedPart = -1;
	private int pushedWeek = -1;
	
	private Paint panelPaint;
	private Paint markPaint;
	private Paint selectPaint;
	
	public DayNavigatorSprite()
	{
		float density = ResourceManager.getDensity();
		width = ResourceManager.getWidth();
		cardWidth = width / 4;
		handleHeight = 20 * density;
		dayHeight = 44 * density;
		weekHeight = 76 * density;
		
		for (int i = 0; i < 4; i++)
		{
			dayCards[i] = new DayCard((int)(i * cardWidth), (int)cardWidth, (int)dayHeight);
			weekCards[i] = new WeekCard((int)(i * cardWidth), (int)cardWidth, (int)weekHeight, i);
		}
		
		yAlignment = new Alignment(1000);
		yAlignment.addAligment(handleHeight);
		yAlignment.addAligment(handleHeight + dayHeight);
		yAlignment.addAligment(handleHeight + dayHeight + weekHeight);
		
		panelPaint = new Paint();
		panelPaint.setColor(Color.argb(128, 0, 0, 0));
		markPaint = new Paint();
		markPaint.setColor(Color.argb(160, 255, 255, 255));
		selectPaint = new Paint();
		selectPaint.setColor(Color.argb(40, 255, 255, 255));
		
		// Starts on the part of the day the clock is in, with the wallpaper's hour bands.
		int hour = new Date().getHours();
		time = hour < 10 ? 0 : hour < 17 ? 1f/3f : hour < 21 ? 2f/3f : 1;
		target = time;
	}
	
	public void SetOnWeatherChangeListner(OnWeatherChangeListner newListner)
	{
		listner = newListner;
	}
	
	/**
	 * Takes a new week (null for none), refills the cards and reports the current card and time.
	 */
	public void update(WeatherWeek newWeek)
	{
		week = newWeek;
		firstDay = getFirstDay(week);
		
		Calendar date = Calendar.getInstance();
		for (int i = 0; i < 4; i++)
		{
			weekCards[i].updateData(getDay(i), date.getTime());
			date.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		lastDay = -1;
		applyTime();
	}
	
	public void startDemo()
	{
		swiping = false;
		demo = true;
	}
	
	/**
	 * Ends the demo and glides to the nearest part; without a running demo nothing changes.
	 */
	public void stopDemo()
	{
		if (demo)
		{
			demo = false;
			target = Math.round(time * 3) / 3.0f;
		}
	}
	
	/**
	 * dx is the drag as a fraction of the background overflow; it is counted from the time at the
	 * start of the swipe.
	 */
	public void onSwip(float dx)
	{
		if (!swiping)
		{
			swiping = true;
			swipStart = time;
		}
		time = Math.max(0, Math.min(1, swipStart + dx));
		target = time;
		applyTime();
	}
	
	public void onStopSwip()
	{
		swiping = false;
		target = Math.round(time * 3) / 3.0f;
	}
	
	public void nextWeekPos()
	{
		selectDay(Math.min(day + 1, 3));
	}
	
	public void prevWeekPos()
	{
		selectDay(Math.max(day - 1, 0));
	}
	
	/**
	 * Steps from the part the time is gliding to, so quick presses add up.
	 */
	public void nextDayPos()
	{
		target = Math.min(Math.round(target * 3) + 1, 3) / 3.0f;
	}
	
	public void prevDayPos()
	{
		target = Math.max(Math.round(target * 3) - 1, 0) / 3.0f;
	}
	
	/**
	 * Takes a height index: 0 the handle, 1 the day parts, 2 the week as well.
	 */
	public void setPos(int index)
	{
		yAlignment.alignToIndex(index);
	}
	
	public int getPos()
	{
		return yAlignment.getPosIndex();
	}
	
	private void selectDay(int newDay)
	{
		day = newDay;
		applyTime();
	}
	
	/**
	 * Reports the time, and the card when the day or the band has changed since the last report.
	 */
	private void applyTime()
	{
		if (listner != null)
			listner.dayChange(time);
		
		int band = getBand(time);
		if (band != lastBand || day != lastDay)
		{
			if (day != lastDay)
			{
				WeatherDay data = getDay(day);
				for (int i = 0; i < 4; i++)
					dayCards[i].updateData(getCard(data, i));
			}
			lastBand = band;
			lastDay = day;
			if (listner != null)
				listner.weatherChange(getCard(getDay(day), band), day);
		}
	}
	
	private static int getBand(float t)
	{
		if (t < 1f/6f)
			return 0;
		if (t < 0.5f)
			return 1;
		if (t < 5f/6f)
			return 2;
		return 3;
	}
	
	private static WeatherCard getCard(WeatherDay data, int part)
	{
		if (data == null)
			return null;
		switch (part)
		{
		case 0:
			return data.morning;
		case 1:
			return data.day;
		case 2:
			return data.evening;
		default:
			return data.night;
		}
	}
	
	/**
	 * Day index counts from the first day not before today. In license state 0 the fourth day has
	 * no data; past the fifth day of the week there is none either.
	 */
	private WeatherDay getDay(int index)
	{
		if (week == null || (index == 3 && LicenseManager.getCurentState() == 0) || firstDay + index > 4)
			return null;
		return week.getDay(firstDay + index);
	}
	
	/**
	 * The wallpaper's rule: the first of the first four days whose date is not before today (a day
	 * without a date counts as today); 4 when all of them are past.
	 */
	private static int getFirstDay(WeatherWeek w)
	{
		if (w == null)
			return 0;
		int today = dateKey(new Date());
		int i;
		for (i = 0; i < 4; i++)
		{
			WeatherDay d = w.getDay(i);
			if (d == null || d.date == null || today <= dateKey(d.date))
				break;
		}
		return i;
	}
	
	private static int dateKey(Date d)
	{
		return d.getYear() * 500 + d.getMonth() * 40 + d.getDate();
	}
	
	@Override
	public void calculate(float timeDeltaSeconds)
	{
		for (int i = 0; i < 4; i++)
		{
			dayCards[i].calculate(timeDeltaSeconds);
			weekCards[i].calculate(timeDeltaSeconds);
		}
		
		if (demo)
		{
			// Past the night the demo goes on with the next day's morning, back to today after the
			// fourth day.
			time += timeDeltaSeconds * DEMO_SPEED;
			if (time > 1)
			{
				time = 0;
				day = (day + 1) % 4;
			}
			target = time;
			applyTime();
		}
		else if (!swiping && time != target)
		{
			float step = timeDeltaSeconds * GLIDE_SPEED;
			if (Math.abs(target - time) <= step)
				time = target;
			else
				time += target > time ? step : -step;
			applyTime();
		}
		
		// Skipped during a drag, so the alignment does not fight the finger.
		if (!down && yAlignment.Calculate(timeDeltaSeconds))
			pos = yAlignment.getPos();
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		float density = ResourceManager.getDensity();
		float bottom = ResourceManager.getHeightOfAnimationArea();
		float top = bottom - pos;
		
		canvas.drawRect(0, top, width, bottom, panelPaint);
		// The grip in the middle of the handle, and the time marker on its lower edge over the
		// part cards.
		canvas.drawRect(width / 2 - 20 * density, top + handleHeight / 2 - 2 * density, width / 2 + 20 * density, top + handleHeight / 2 + 2 * density, markPaint);
		float mark = cardWidth / 2 + time * 3 * cardWidth;
		canvas.drawRect(mark - 4 * density, top + handleHeight - 3 * density, mark + 4 * density, top + handleHeight, markPaint);
		
		float dayTop = top + handleHeight;
		int band = getBand(time);
		canvas.drawRect(band * cardWidth, dayTop, (band + 1) * cardWidth, dayTop + dayHeight, selectPaint);
		for (int i = 0; i < 4; i++)
			dayCards[i].draw(canvas, dayTop);
		
		float weekTop = dayTop + dayHeight;
		canvas.drawRect(day * cardWidth, weekTop, (day + 1) * cardWidth, weekTop + weekHeight, selectPaint);
		for (int i = 0; i < 4; i++)
			weekCards[i].draw(canvas, weekTop);
	}
	
	/**
	 * Takes every press on the open panel: the handle for a drag, a card for a tap or a drag.
	 */
	@Override
	public Boolean onDown(float x, float y)
	{
		float top = ResourceManager.getHeightOfAnimationArea() - pos;
		if (y < top)
			return false;
		
		down = true;
		lock = true;
		start_y = y;
		down_x = x;
		down_y = y;
		
		int col = Math.min((int)(x / cardWidth), 3);
		pushedPart = -1;
		pushedWeek = -1;
		if (y >= top + handleHeight + dayHeight)
			pushedWeek = col;
		else if (y >= top + handleHeight)
			pushedPart = col;
		return true;
	}
	
	@Override
	public void onMove(float x, float y)
	{
		if (!down)
			return;
		
		float density = ResourceManager.getDensity();
		// A press is cancelled once the finger wanders 50dp from where it went down.
		if (Math.sqrt(Math.pow(x - down_x, 2) + Math.pow(y - down_y, 2)) > 50 * density)
			cancelPress();
		
		// Once the finger has gone 30dp up or down, the panel follows it until the finger lifts.
		lock = lock & (Math.abs(y - start_y) < 30 * density);
		if (!lock)
		{
			cancelPress();
			pos = Math.max(handleHeight, Math.min(handleHeight + dayHeight + weekHeight, pos - (y - start_y)));
			start_y = y;
			// calculate then glides from here to the nearest height.
			yAlignment.setPos(pos);
		}
	}
	
	/**
	 * A tap on a week card selects its day, or opens the web page when the day is already
	 * selected; on a part card it glides to that part.
	 */
	@Override
	public void onUp(float x, float y)
	{
		if (pushedWeek >= 0)
		{
			if (pushedWeek == day)
			{
				if (listner != null)
					listner.goToWeb();
			}
			else
				selectDay(pushedWeek);
		}
		else if (pushedPart >= 0)
			target = pushedPart / 3.0f;
		
		cancelPress();
		down = false;
		lock = true;
	}
	
	private void cancelPress()
	{
		pushedPart = -1;
		pushedWeek = -1;
	}
}
