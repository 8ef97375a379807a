/*
 * The canvas twin of GLInfoSprite: an info panel that slides down from the top of the animation
 * area. The panel shows the city and provider names on a header strip, the weather description,
 * an optional fps readout and a row of data cards. calculate advances the panel's slide position
 * and the fps sampling; draw renders everything shifted by the shared pos value. A touch gesture
 * runs through onDown, onMove and onUp in that order, and these share the down, lock, start_y,
 * pressed-flag and selected_dat state. update(WeatherCard) fills the cards and lays them out by
 * what the current provider supports.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.Uri;

import com.apsalar.sdk.Apsalar;
import com.torlatra.animatedweather.Alignment;
import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherProviderInfo;
import com.torlatra.animatedweather.enums.AdvInfoType;
import com.torlatra.animatedweather.graphic.standart.Renderable;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.StringValue;

import java.util.HashMap;

public class InfoSprite extends Renderable
{
	/**
	 * Used only by the provider card's listener, to start the browser activity.
	 */
	private Context _ctx = null;
	
	private WeatherCard data = null;
	
	private DataCard dat_wind;
	private DataCard dat_humidity;
	private DataCard dat_barometer;
	private DataCard dat_sunriseset;
	private DataCard dat_uv;
	private DataCard dat_provider;
	
	/**
	 * Height of the label bitmap; the header strip is this tall and sits just below the panel
	 * edge at pos.
	 */
	private float panelHeight = 0;
	
	private Alignment yAlignment;
	private Paint paint_text;
	private Paint paint_right;
	private Paint paint_desc;
	private Paint paint_back;
	
	private float _width;
	private float _height;
	
	private String description = "";
	
	/**
	 * Current open height of the panel in pixels. While no drag is in progress it follows
	 * yAlignment; during a drag it follows the finger.
	 */
	private float pos = 0;
	
	/**
	 * down is set when a touch starts inside the sensitive strip. lock stays true until the finger
	 * has moved 30dp vertically, so small jitter never moves the panel.
	 */
	private Boolean down = false;
	private Boolean lock = true;
	private int start_y = 0;
	
	Runnable cityClickListner = null;
	private boolean cityIsPushed = false;
	int cityWidth = 0;
	Runnable providerClickListner = null;
	private boolean providerIsPushed = false;
	int providerWidth = 0;
	
	/**
	 * Touch-down point of a city or provider press, kept so the press can be cancelled once the
	 * finger wanders too far.
	 */
	private float _x;
	private float _y;
	
	private DataCard selected_dat;
	
	/**
	 * fps holds the rate of the last 3-second window, and count the frames drawn in the current
	 * window. The static totals accumulate over all instances, and countOfTest counts the finished
	 * windows.
	 */
	private float fps = 0;
	private int count = 0;
	private float time = 0;
	private static float totalTime = 0;
	private static float totalFrames = 0;
	private static int countOfTest = 0;
	
	public InfoSprite(Context ctx)
	{
		_ctx = ctx;
		
		_width = ResourceManager.getWidth();
		// The panel is 110dp tall, a 90dp card row plus 20dp.
		_height = 90.0f * ResourceManager.getDensity() + 20.0f * ResourceManager.getDensity();
		panelHeight = getLabel().getHeight();
		
		// Three stops: hidden (0), a 20dp peek and fully open. setPos and getPos address them by
		// index.
		yAlignment = new Alignment(1000);
		yAlignment.addAligment(0);
		yAlignment.addAligment(20.0f * ResourceManager.getDensity());
		yAlignment.addAligment(_height);
		
		paint_text = new Paint();
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(16 * ResourceManager.getDensity());
		paint_text.setAntiAlias(true);
		paint_text.setTypeface(Typeface.DEFAULT);
		
		paint_right = new Paint(paint_text);
		paint_right.setTextAlign(Align.RIGHT);
		
		paint_desc = new Paint();
		paint_desc.setColor(Color.rgb(200, 200, 200));
		paint_desc.setTextSize(16 * ResourceManager.getDensity());
		paint_desc.setAntiAlias(true);
		paint_desc.setTypeface(Typeface.DEFAULT);
		paint_desc.setTextAlign(Align.CENTER);
		
		paint_back = new Paint();
		paint_back.setColor(Color.argb(128, 0, 0, 0));
		
		// Each card starts in a sixth of the width; updatePositions replaces this layout once
		// provider info is available.
		int col = 0;
		final int cols = 6;
		dat_humidity = new DataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_humidity, false, false, false);
		dat_wind = new DataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_windrose, false, false, false);
		dat_barometer = new DataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_barometer, false, false, false);
		dat_sunriseset = new DataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_sunriseset, false, false, false);
		dat_uv = new DataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_uv, false, false, false);
		dat_provider = new DataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_na, false, true, true);
	}
	
	private Bitmap getLabel()
	{
		return ResourceManager.getBitmap(R.drawable.label);
	}
	
	@Override
	public void calculate(float timeDeltaSeconds)
	{
		time += timeDeltaSeconds;
		// Closes a window roughly every 3 seconds.
		if (time > 3)
		{
			countOfTest++;
			totalTime += time;
			totalFrames += count;
			// The 10th window reports its bucketed rate, the 20th the average over all windows.
			if (countOfTest == 10)
				Apsalar.event("FPS " + getFpsBucket(count / time));
			if (countOfTest == 20)
				Apsalar.event("FPS AVG " + getFpsBucket(totalFrames / totalTime));
			
			// This rate is what the fps overlay in draw shows.
			fps = count / time;
			time = 0;
			count = 0;
		}
		
		// Skipped while a drag is in progress, so the alignment animation does not fight the
		// finger.
		if (down == false && yAlignment.Calculate(timeDeltaSeconds))
			pos = yAlignment.getPos();
	}
	
	private static String getFpsBucket(float rate)
	{
		if (rate > 30)
			return ">30";
		if (rate > 25)
			return ">25";
		if (rate > 20)
			return ">20";
		if (rate > 15)
			return ">15";
		if (rate > 10)
			return ">10";
		if (rate > 5)
			return ">5";
		return "very low";
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		float density = ResourceManager.getDensity();
		// Half-transparent black backdrop over the open part of the panel, whose height is pos.
		canvas.drawRect(0, 0, ResourceManager.getWidth(), pos, paint_back);
		canvas.drawBitmap(getLabel(), 0, pos, null);
		
		float headerLine = pos + panelHeight - 7 * density;
		canvas.drawText(getCityName(), 4 * density, headerLine, paint_text);
		
		WeatherProviderInfo provider = new WeatherProviderInfo(SettingsMng.instance().getInt(IntValue.ProviderId));
		// The triangle is prefixed only when a provider listener exists, which matches the string
		// that onDown measures for the hit area.
		String providerStr = (providerClickListner != null ? '\u25BC' : "") + provider.getName();
		canvas.drawText(providerStr, ResourceManager.getWidth() - 4 * density, headerLine, paint_right);
		
		// Capitalised first and then cut to the screen width minus a 12dp margin.
		String descriptionStr = ResourceManager.getCroupString(ResourceManager.convertFirstCharToUpper(description), paint_text, ResourceManager.getWidth() - 12 * density);
		canvas.drawText(descriptionStr, ResourceManager.getWidth() / 2, pos - 7 * density, paint_desc);
		
		if (SettingsMng.instance().getBool(BoolValue.IsShowFps))
			canvas.drawText(String.valueOf((int)fps) + " fps", ResourceManager.getWidth() / 2, headerLine, paint_desc);
		
		dat_wind.draw(canvas, pos);
		dat_humidity.draw(canvas, pos);
		dat_sunriseset.draw(canvas, pos);
		dat_uv.draw(canvas, pos);
		dat_barometer.draw(canvas, pos);
		dat_provider.draw(canvas, pos);
		
		// Counts frames for the fps window in calculate.
		count++;
	}
	
	/**
	 * The header city text: the stop-presentation text in demo mode; with autolocation the name in
	 * brackets, or a bracketed current-location text when empty; an empty manual name becomes the
	 * choose-city prompt. The triangle is appended only when a city listener exists.
	 */
	private String getCityName()
	{
		String cityStr = SettingsMng.instance().getString(StringValue.CityName);
		
		if (SettingsMng.instance().getBool(BoolValue.IsDemo))
		{
			cityStr = ResourceManager.getText(R.string.stopPrsintation);
		}
		else
		{
			if (SettingsMng.instance().getBool(BoolValue.IsAutolocation))
			{
				if ("".equals(cityStr))
					cityStr = "[" + ResourceManager.getText(R.string.curent_location) + "]";
				else
					cityStr = "[" + cityStr + "]";
			}
			
			if ("".equals(cityStr))
				cityStr = ResourceManager.getText(R.string.chooseCity);
			else if (cityClickListner != null)
				cityStr += '\u25BC';
		}
		
		return cityStr;
	}
	
	/**
	 * Returns the alignment stop index, not the pixel position held in pos.
	 */
	public int getPos()
	{
		return yAlignment.getPosIndex();
	}
	
	@Override
	public Boolean onDown(float x, float y)
	{
		if (cityClickListner != null)
		{
			cityIsPushed = false;
			cityWidth = (int)ResourceManager.getStringWidth(getCityName(), paint_text) + Math.round(4 * ResourceManager.getDensity());
			
			if (y >= pos && y <= pos + panelHeight && x >= 0 && x <= cityWidth)
			{
				_x = x;
				_y = y;
				cityIsPushed = true;
			}
		}
		
		if (providerClickListner != null)
		{
			providerIsPushed = false;
			WeatherProviderInfo provider = new WeatherProviderInfo(SettingsMng.instance().getInt(IntValue.ProviderId));
			String providerStr = '\u25BC' + provider.getName();
			providerWidth = (int)ResourceManager.getStringWidth(providerStr, paint_text) + Math.round(4 * ResourceManager.getDensity());
			
			// The provider text is right-aligned, so its hit box is measured back from the right
			// edge.
			if (y >= pos && y <= pos + panelHeight && x >= _width - providerWidth && x <= _width)
			{
				_x = x;
				_y = y;
				providerIsPushed = true;
			}
		}
		
		// Only the first card in this fixed order that accepts the touch is selected.
		if (dat_barometer.onDown(x, y, pos))
			selected_dat = dat_barometer;
		else if (dat_humidity.onDown(x, y, pos))
			selected_dat = dat_humidity;
		else if (dat_provider.onDown(x, y, pos))
			selected_dat = dat_provider;
		else if (dat_sunriseset.onDown(x, y, pos))
			selected_dat = dat_sunriseset;
		else if (dat_uv.onDown(x, y, pos))
			selected_dat = dat_uv;
		else if (dat_wind.onDown(x, y, pos))
			selected_dat = dat_wind;
		
		down = false;
		
		// Card and header presses are recorded above even when this returns false; only the panel
		// drag depends on the sensitive strip.
		if (y < pos + 40 * ResourceManager.getDensity())
		{
			down = true;
			start_y = (int)y;
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onMove(float x, float y)
	{
		if (providerIsPushed || cityIsPushed)
		{
			// Cancels a header press when the finger moves more than 50dp from the down point.
			double dist = Math.sqrt(Math.pow(x - _x, 2) + Math.pow(y - _y, 2));
			if (dist > 50 * ResourceManager.getDensity())
			{
				providerIsPushed = false;
				cityIsPushed = false;
			}
		}
		
		if (selected_dat != null)
			selected_dat.onMove(x, y);
		
		if (down)
		{
			// Once the finger has gone 30dp from the down y, lock stays false until onUp.
			lock = lock & (Math.abs(y - start_y) < 30 * ResourceManager.getDensity());
			
			if (!lock)
			{
				pos += (int)y - start_y;
				start_y = (int)y;
				// Keeps the alignment at the dragged position, so that calculate resumes
				// animating from here after release.
				yAlignment.setPos(pos);
			}
		}
	}
	
	@Override
	public void onUp(float x, float y)
	{
		// A listener fires only if its press survived onMove's distance check.
		if (cityIsPushed && cityClickListner != null)
			cityClickListner.run();
		
		if (providerIsPushed && providerClickListner != null)
			providerClickListner.run();
		
		cityIsPushed = false;
		providerIsPushed = false;
		
		if (selected_dat != null)
			selected_dat.onUp(x, y);
		
		selected_dat = null;
		
		lock = true;
		down = false;
	}
	
	/**
	 * Uses the same runnable for both the city and the provider header.
	 */
	public void setClickListners(Runnable cityClick)
	{
		cityClickListner = cityClick;
		providerClickListner = cityClick;
	}
	
	/**
	 * Takes a stop index; calculate then animates pos toward that stop.
	 */
	public void setPos(int target_pos)
	{
		yAlignment.alignToIndex(target_pos);
	}
	
	/**
	 * Re-applies the current card, e.g. after a settings or provider change.
	 */
	public void update()
	{
		update(data);
	}
	
	public void update(WeatherCard new_data)
	{
		data = new_data;
		// Visibility and layout come first so that they follow the current provider even when
		// the card is null.
		updatePositions();
		
		// A null card clears every card except the provider card, which keeps its last content.
		if (data == null)
		{
			dat_wind.update("", "", "");
			dat_humidity.update("", "", "");
			dat_sunriseset.update("", "", "");
			dat_uv.update("", "", "");
			dat_barometer.update("", "", "");
			description = "";
		}
		else
		{
			description = data.description;
			
			// A card is blanked when its value equals VALUE_NONE; the sunrise card tests for an
			// empty sunrise string.
			if (data.windStrong != WeatherCard.VALUE_NONE)
				dat_wind.update(data.windDirection, data.getWind(), data.getWindEd());
			else
				dat_wind.update("", "", "");
			
			if (data.humidity != WeatherCard.VALUE_NONE)
				dat_humidity.update(data.humidity + "%", "", "");
			else
				dat_humidity.update("", "", "");
			
			if (data.pressure != WeatherCard.VALUE_NONE)
				dat_barometer.update(String.valueOf(data.pressure), "hPa", "");
			else
				dat_barometer.update("", "", "");
			
			if (!"".equals(data.getSunrise()))
				dat_sunriseset.update(data.getSunrise(), data.getSunset(), "");
			else
				dat_sunriseset.update("", "", "");
			
			if (data.uvIndex != WeatherCard.VALUE_NONE)
				dat_uv.update(String.valueOf(data.uvIndex), "UV", "class");
			else
				dat_uv.update("", "", "");
			
			WeatherProviderInfo provider = new WeatherProviderInfo(SettingsMng.instance().getInt(IntValue.ProviderId));
			
			dat_provider.icon = provider.getIconId();
			dat_provider.update(provider.getShortName(), ResourceManager.getText(R.string.click_for), ResourceManager.getText(R.string.more_info));
			// The listener reads the provider id again when it runs, so it opens the link of
			// whichever provider is current at tap time.
			dat_provider.listner = new Runnable() {
				@Override
				public void run() {
					WeatherProviderInfo provider = new WeatherProviderInfo(SettingsMng.instance().getInt(IntValue.ProviderId));
					Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + provider.getLink()));
					_ctx.startActivity(webIntent);
				}
			};
		}
	}
	
	/**
	 * Lays out one column per supported extra plus one for the provider card. Without provider
	 * info the existing layout stays.
	 */
	private void updatePositions()
	{
		WeatherProviderInfo provider = LocalDataMng.getWeatherProviderInfo();
		
		if (provider == null)
			return;
		
		HashMap<AdvInfoType, Boolean> list = provider.getProviderAdvInfo();
		
		// Starts at 1 to reserve the provider card's column.
		int count = 1;
		for (AdvInfoType advInfo : list.keySet())
		{
			Boolean isSupported = list.get(advInfo);
			if (isSupported)
				count++;
			DataCard card = getCard(advInfo);
			if (card != null)
				card.isHiden = !isSupported;
			// The provider card is shown only when the info map has at least one entry.
			dat_provider.isHiden = false;
		}
		
		int col = 0;
		for (AdvInfoType advInfo : list.keySet())
		{
			DataCard card = getCard(advInfo);
			if (list.get(advInfo) && card != null)
			{
				card.left = col * _width / count;
				card.width = _width / count;
				col++;
			}
			// The final col equals the number of supported items, so the provider always ends
			// up in the last column.
			dat_provider.left = col * _width / count;
			dat_provider.width = _width / count;
		}
	}
	
	private DataCard getCard(AdvInfoType advInfo)
	{
		switch (advInfo)
		{
		case wind:
			return dat_wind;
		case uv:
			return dat_uv;
		case barometer:
			return dat_barometer;
		case humidity:
			return dat_humidity;
		case sunriseset:
			return dat_sunriseset;
		default:
			return null;
		}
	}
	
	/**
	 * Canvas form of GLDataCard: an icon above up to three text lines, hidden and deaf to touches
	 * until shown. Lines marked for underlining use a blue underlined paint.
	 */
	private static class DataCard
	{
		float left;
		float top;
		float width;
		float height;
		int icon;
		String[] lines = {"", "", ""};
		Paint[] paints = new Paint[3];
		boolean isHiden = true;
		boolean isPushed = false;
		Runnable listner = null;
		float x;
		float y;
		
		DataCard(float x, float y, float w, float h, int resId, boolean ln_1, boolean ln_2, boolean ln_3)
		{
			left = x;
			top = y;
			width = w;
			height = h;
			icon = resId;
			boolean[] under = {ln_1, ln_2, ln_3};
			for (int i = 0; i < 3; i++)
			{
				paints[i] = new Paint();
				paints[i].setColor(under[i] ? Color.rgb(0x88, 0x88, 0xff) : Color.WHITE);
				paints[i].setUnderlineText(under[i]);
				paints[i].setTextSize(12 * ResourceManager.getDensity());
				paints[i].setAntiAlias(true);
				paints[i].setTypeface(Typeface.DEFAULT);
				paints[i].setTextAlign(Align.CENTER);
			}
		}
		
		void update(String line1, String line2, String line3)
		{
			lines[0] = line1;
			lines[1] = line2;
			lines[2] = line3;
		}
		
		/**
		 * The hit box is shifted by the panel position, as in draw.
		 */
		boolean onDown(float x, float y, float y_dislocation)
		{
			if (isHiden)
				return false;
			if (y >= top + y_dislocation && y <= top + height + y_dislocation && x >= left && x <= left + width)
			{
				this.x = x;
				this.y = y;
				isPushed = true;
				return true;
			}
			return false;
		}
		
		void onMove(float x, float y)
		{
			if (isPushed && Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2)) > 50 * ResourceManager.getDensity())
				isPushed = false;
		}
		
		void onUp(float x, float y)
		{
			if (isPushed && listner != null)
				listner.run();
			isPushed = false;
		}
		
		/**
		 * The icon sits centred 3dp below the card top; the lines follow 14dp apart below it.
		 */
		void draw(Canvas canvas, float y_dislocation)
		{
			if (isHiden || icon == 0)
				return;
			Bitmap img = ResourceManager.getBitmap(icon);
			float density = ResourceManager.getDensity();
			float iconTop = top + y_dislocation + 3 * density;
			canvas.drawBitmap(img, left + width / 2 - img.getWidth() / 2, iconTop, null);
			for (int i = 0; i < 3; i++)
				canvas.drawText(lines[i], left + width / 2, iconTop + img.getHeight() + (i + 1) * 14 * density, paints[i]);
		}
	}
}
