/*
 * Draws an info panel that slides up from the bottom of the animation area. The panel shows the
 * city and provider names on a header strip, the weather description, an optional fps readout and
 * a row of data cards. calculate advances the text animations, the card animations, the panel's
 * slide position and the fps sampling. draw then renders everything shifted by the shared pos
 * value. A touch gesture runs through onDown, onMove and onUp in that order, and these share the
 * down, lock, start_y, pressed-flag and selected_dat state. update(WeatherCard) fills the cards
 * and lays them out by what the current provider supports.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.content.Context;
import android.content.Intent;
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
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLPainter;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.gl.GLStringChanger;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.StringValue;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class GLInfoSprite extends GLDrawElement
{
	/**
	 * Used only by the provider card's listener, to start the browser activity.
	 */
	private Context _ctx =  null;
	
    private WeatherCard data =  null; 

    private GLDataCard dat_wind;
    private GLDataCard dat_humidity;
    private GLDataCard dat_barometer;
    private GLDataCard dat_sunriseset;
    private GLDataCard dat_uv;
    private GLDataCard dat_provider;
    
    private GLSprite _glLabel = GLSpriteFactory.createResourceSprite(R.drawable.label);
    private GLStringChanger _city = null;
    private GLStringChanger _provider = null;
    private GLStringChanger _description = null;
    private GLStringChanger _fps = null;
    /**
     * Height of the label sprite; the header strip is this tall and sits just beyond the panel
     * edge at pos.
     */
    private float panelHeight = 0;
    
    private Alignment yAlignment;
    private Paint paint_text;
    private Paint paint_desc;
    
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

    
    /**
     * Last finger y used for the incremental drag delta; until the lock releases it remains the
     * touch-down y.
     */
    private int start_y = 0;

    //Listeners
    Runnable cityClickListner = null; //Listener for click
    private boolean cityIsPushed = false;
    int cityWidth = 0;
    Runnable providerClickListner = null; //Listener for click
    private boolean providerIsPushed = false;
    int providerWidth = 0;

    /**
     * Touch-down point of a city or provider press, kept so the press can be cancelled once the
     * finger wanders too far.
     */
    private float _x;
    private float _y;
    
    private GLDataCard selected_dat; //Selected data item.
    
    /**
     * fps holds the rate of the last 3-second window, and count holds the frames drawn in the
     * current window. The static totals accumulate over all instances, and countOfTest counts the
     * finished windows.
     */
    private float fps = 0;
    private int count = 0;
    private float time = 0;
    private static float totalTime = 0;
    private static float totalFrames = 0;
    private static int countOfTest = 0;
	public GLInfoSprite(Context ctx)
    { 
		_ctx = ctx;
		
        _width = ResourceManager.getWidth();
		
        // The panel is 110dp tall, a 90dp card row plus 20dp; at density 2 that is 220 px.
        _height = 90.0f * ResourceManager.getDensity() + 20.0f * ResourceManager.getDensity();
        panelHeight =  _glLabel.getHeight();
        
        // Three stops are registered: hidden (0), a 20dp peek and fully open. setPos and getPos
        // address them by index.
        yAlignment = new Alignment(1000);
        yAlignment.addAligment(0);
        yAlignment.addAligment(20.0f * ResourceManager.getDensity());
        yAlignment.addAligment(_height);
        
        paint_text = new Paint();
        paint_text.setColor(Color.WHITE);
        paint_text.setTextSize(16 * ResourceManager.getDensity());
        paint_text.setAntiAlias(true);
        paint_text.setTypeface(Typeface.DEFAULT);
        
        paint_desc = new Paint();
        paint_desc.setColor(Color.rgb(200, 200, 200));
        paint_desc.setTextSize(16 * ResourceManager.getDensity());
        paint_desc.setAntiAlias(true);
        paint_desc.setTypeface(Typeface.DEFAULT);
               
        // Gives each card an initial sixth of the width, e.g. 720 px wide gives 120 px slots at x
        // 0, 120 … 600. updatePositions replaces this layout once provider info is available.
        int col = 0;
        final int cols = 6;
    	dat_humidity = new GLDataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_humidity, ResourceManager.getText(R.string.lblHumidity) );
    	dat_wind = new GLDataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_windrose, ResourceManager.getText(R.string.lblWind) );
    	dat_barometer = new GLDataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_barometer, ResourceManager.getText(R.string.lblPressure) );
    	dat_sunriseset = new GLDataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_sunriseset, ResourceManager.getText(R.string.lblSunrise) );
    	dat_uv = new GLDataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_uv, ResourceManager.getText(R.string.lblUV) );
    	dat_provider = new GLDataCard(col++ * _width/cols, -_height, _width/cols, _height, R.drawable.icon_na, "", false, true, true);
        
    	_city = new GLStringChanger(500, paint_text, Align.LEFT, 0.0f, 0.0f);
    	_provider = new GLStringChanger(500, paint_text, Align.RIGHT, 0.0f, 0.0f);
    	_description = new GLStringChanger(500, paint_desc, Align.CENTER, 0.0f, 0.0f);
    	_fps = new GLStringChanger(500, paint_desc, Align.CENTER, 0.0f, 0.0f);
    }
	
	@Override
	public void calculate(float timeMc)
    {
		_city.calculate(timeMc);
		_provider.calculate(timeMc);
		_description.calculate(timeMc);
		_fps.calculate(timeMc);
		
		dat_barometer.calculate(timeMc);
		dat_humidity.calculate(timeMc);
		dat_provider.calculate(timeMc);
		dat_sunriseset.calculate(timeMc);
		dat_uv.calculate(timeMc);
		dat_wind.calculate(timeMc);
		
		// timeMc is in milliseconds; the fps window and the alignment both work in seconds.
		float time_sec = timeMc / 1000.0f;
		
        time += time_sec;
        // Closes a window roughly every 3 seconds.
        if (time > 3)
        {
        	countOfTest ++;
        	totalTime+= time;
        	totalFrames += count;
        	// countOfTest is static and never reset, so the 10th window's bucketed rate is
        	// reported once per process. For example, 80 frames in 3.2 s gives 25, which fails the
        	// strict >25 test and reports ">20".
        	if (countOfTest == 10)
        	{
        		String s = "FPS ";
        		fps = count / time;
        		if(fps > 30)
        			s += ">30";
        		else if(fps > 25)
        			s += ">25";
        		else if(fps > 20)
        			s += ">20";
        		else if(fps > 15)
        			s += ">15";
        		else if(fps > 10)
        			s += ">10";
        		else if(fps > 5)
        			s += ">5";
        		else 
        			s += "very low";
        		
        		Apsalar.event(s);
        	}
        	
        	// The 20th window reports the average over all windows so far, as total frames divided
        	// by total seconds.
        	if (countOfTest == 20)
        	{
        		String s = "FPS AVG ";
        		fps = totalFrames / totalTime;
        		if(fps > 30)
        			s += ">30";
        		else if(fps > 25)
        			s += ">25";
        		else if(fps > 20)
        			s += ">20";
        		else if(fps > 15)
        			s += ">15";
        		else if(fps > 10)
        			s += ">10";
        		else if(fps > 5)
        			s += ">5";
        		else 
        			s += "very low";
        		
        		Apsalar.event(s);
        	}
        	
            // This rate is what the fps overlay in draw shows.
            fps = count / time;

            time = 0;
            count = 0;
        }
        
        // Skipped while a drag is in progress, so the alignment animation does not fight the
        // finger.
        if (down == false && yAlignment.Calculate(time_sec))
        	pos = yAlignment.getPos();
    }
	
	@Override
    public void draw(GL10 gl)
    {
   		// Half-transparent black backdrop that spans the open part of the panel, whose height is
   		// pos.
   		GLPainter.drawRect(gl, 0.0f, ResourceManager.getHeightOfAnimationArea(), ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea() - pos, 0f, 0f, 0f, 0.5f);
   		
        _glLabel.move(0.0f, ResourceManager.getHeightOfAnimationArea() - pos - panelHeight, 0);
        _glLabel.draw(gl);
        
   		String cityStr = getCityName();
   		_city.update(cityStr);
        _city.move(4 * ResourceManager.getDensity(), ResourceManager.getHeightOfAnimationArea() - pos - panelHeight + 7 * ResourceManager.getDensity());
        _city.draw(gl);

   		WeatherProviderInfo provider = new WeatherProviderInfo(SettingsMng.instance().getInt(IntValue.ProviderId));
   		// The triangle is prefixed only when a provider listener exists, which matches the string
   		// that onDown measures for the hit area.
   		String providerStr =  (providerClickListner != null ? '\u25BC' : "") + provider.getName();
   		_provider.update(providerStr);
        _provider.move(ResourceManager.getWidth() - 4 * ResourceManager.getDensity(), ResourceManager.getHeightOfAnimationArea() - pos - panelHeight + 7 * ResourceManager.getDensity());
        _provider.draw(gl);
        
        // Capitalised first and then cut by getCroupString to the screen width minus a 12dp
        // margin.
        String descriptionStr = ResourceManager.getCroupString(ResourceManager.convertFirstCharToUpper(description), paint_text, ResourceManager.getWidth() - 12 * ResourceManager.getDensity());
        _description.update(descriptionStr);
        _description.move(ResourceManager.getWidth()/2, ResourceManager.getHeightOfAnimationArea() - pos + 7 * ResourceManager.getDensity());
        _description.draw(gl);
        
         if(SettingsMng.instance().getBool(BoolValue.IsShowFps))
         {
	        _fps.update(String.valueOf((int)fps) + " fps");
	        _fps.move(ResourceManager.getWidth()/2, ResourceManager.getHeightOfAnimationArea() - panelHeight - pos + 7 * ResourceManager.getDensity());
	        _fps.draw(gl);
         }
        
        dat_wind.draw(gl, pos);
        dat_humidity.draw(gl, pos);
        dat_sunriseset.draw(gl, pos);
        dat_uv.draw(gl, pos);
        dat_barometer.draw(gl, pos);
        dat_provider.draw(gl, pos);
        
        // Counts frames for the fps window in calculate.
        count++;
    }
	
	/**
	 * Builds the header city text. Demo mode shows the stop-presentation text instead.
	 * Autolocation wraps the name in brackets, or shows a bracketed current-location text when the
	 * name is empty. An empty manual name becomes the choose-city prompt. The triangle is appended
	 * only when a city listener exists, and draw and onDown both rely on this same string.
	 */
	private String getCityName()
	{
		// city name
		String cityStr = SettingsMng.instance().getString(StringValue.CityName);
        
        if (SettingsMng.instance().getBool(BoolValue.IsDemo))
        {
        	cityStr = ResourceManager.getText(R.string.stopPrsintation); 
        }
        else {
	        if (SettingsMng.instance().getBool(BoolValue.IsAutolocation))
	        {
	            if ("".equals(cityStr))
	            	cityStr = "[" + ResourceManager.getText(R.string.curent_location) + "]";
	            else
	            	cityStr = "["+cityStr+"]";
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
	{	if (cityClickListner != null)
		{
	        // The city hit box spans from x 0 to the measured text width plus 4dp, and vertically
	        // covers the header strip. For example, 200 px of text at density 2 gives 208.
	        cityWidth = 0;
	        cityIsPushed = false;
	        
	        String cityStr = getCityName();
	        
	        cityWidth = (int)ResourceManager.getStringWidth(cityStr, paint_text) + Math.round(4 * ResourceManager.getDensity());
	        
	        if (y >= pos && y <= pos + panelHeight && x >= 0 && x <= cityWidth)
	        {
	        	_x = x;
	        	_y = y;
	        	cityIsPushed = true;
	        }
		}
        
        if (providerClickListner != null)
		{
			providerWidth = 0;
			providerIsPushed = false;

	        
	        WeatherProviderInfo provider = new WeatherProviderInfo(SettingsMng.instance().getInt(IntValue.ProviderId));
	   		String providerStr =  '\u25BC' + provider.getName();
	        
	        providerWidth = (int)ResourceManager.getStringWidth(providerStr, paint_text) + Math.round(4 * ResourceManager.getDensity());
	        
	        // The provider text is right-aligned, so its hit box is measured back from the right
	        // edge. If the two boxes overlap, both presses can be set.
	        if (y >= pos && y <= pos + panelHeight && x >= _width - providerWidth && x <= _width)
	        {
	        	 _x = x;
	        	 _y = y;
	        	 providerIsPushed = true;
	        }
		}
        
        // Only the first card in this fixed order that accepts the touch is selected. If none
        // accepts it, selected_dat stays null from the last onUp.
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
        if (y < pos + 40 * ResourceManager.getDensity())//Only this part of panel is sensitive to touch events
        {
        	down = true;
        	start_y = (int)y;
        	return true;
        }
        
        return false;
	}
	
	@Override
    public void onMove(float x, float y)
	{	if (providerIsPushed || cityIsPushed)
    	{
    		// Cancels a header press when the finger moves more than 50dp from the down point,
    		// which is 100 px at density 2.
    		double dist = Math.sqrt( Math.pow(x - _x, 2) + Math.pow(y - _y, 2));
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
    		// The AND makes the release sticky: once the finger has gone 30dp from the down y,
    		// lock stays false until onUp. The first unlocked move therefore jumps pos by that
    		// whole distance.
    		lock = lock & (Math.abs(y - start_y) < 30 * ResourceManager.getDensity());
		
    		if (!lock)
    		{
				pos += (int)y - start_y;
				start_y = (int)y;
				// Keeps the alignment at the dragged position, so that calculate resumes animating
				// from here after release.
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
    	setClickListners(cityClick, cityClick );
    }
    
    public void setClickListners(Runnable cityClick, Runnable providerClick)
    {
    	cityClickListner = cityClick;
    	providerClickListner = providerClick;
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
			
			// A null card clears every card except the provider card, which keeps its last
			// content.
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
				
				// A card is blanked whenever its value equals VALUE_NONE; the sunrise card instead
				// tests for an empty sunrise string.
				if (data.windStrong != WeatherCard.VALUE_NONE)
					dat_wind.update(data.windDirection, data.getWind(), data.getWindEd());
		        else
		        	dat_wind.update("", "", "");
		        
				if (data.humidity != WeatherCard.VALUE_NONE)
					dat_humidity.update(data.humidity + "%");
		        else
		        	dat_humidity.update("", "", "");
				
		        if (data.pressure != WeatherCard.VALUE_NONE)
		        	dat_barometer.update(String.valueOf(data.pressure), "hPa");
		        else
		        	dat_barometer.update("", "", "");
		        
		        if (!"".equals(data.getSunrise()))
		        	dat_sunriseset.update(data.getSunrise(), data.getSunset());
		        else
		        	dat_sunriseset.update("", "", "");
		        
		        if (data.uvIndex != WeatherCard.VALUE_NONE)
		        	dat_uv.update(String.valueOf(data.uvIndex), "UV", "class");
		        else
		        	dat_uv.update("", "", "");
		        
		        WeatherProviderInfo provider = new WeatherProviderInfo(SettingsMng.instance().getInt(IntValue.ProviderId));
		        
		        dat_provider.updateIcon(provider.getIconId());
		        dat_provider.update(provider.getShortName(), ResourceManager.getText(R.string.click_for), ResourceManager.getText(R.string.more_info));
		        dat_provider.updateName(provider.getSite());
		        // The listener reads the provider id again when it runs, so it opens the link of
		        // whichever provider is current at tap time.
		        dat_provider.setListner(new Runnable(){
					@Override
					public void run() {
												  
						WeatherProviderInfo provider = new WeatherProviderInfo(SettingsMng.instance().getInt(IntValue.ProviderId));
						Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + provider.getLink()));
						_ctx.startActivity(webIntent);
					}
		        });
			}
	}
	
	/**
	 * Lays out one column per supported extra plus one for the provider card. Without provider
	 * info it returns early and the existing layout stays.
	 */
	private void updatePositions()
	{
		WeatherProviderInfo provider = LocalDataMng.getWeatherProviderInfo();

		if(provider == null)
			return;

		HashMap<AdvInfoType, Boolean> list = provider.getProviderAdvInfo();

		int col = 0;
		// Starts at 1 to reserve the provider card's column.
		int count = 1;

		//find  count of visible items
		for (AdvInfoType advInfo : list.keySet()) {
			Boolean isSupported = list.get(advInfo);
			if (isSupported)
				count++;

			switch (advInfo) {
				case wind:
					dat_wind.setVisible(isSupported);
					break;
				case uv:
					dat_uv.setVisible(isSupported);
					break;
				case barometer:
					dat_barometer.setVisible(isSupported);
					break;
				case humidity:
					dat_humidity.setVisible(isSupported);
					break;
				case sunriseset:
					dat_sunriseset.setVisible(isSupported);
					break;
			}

			// The provider card is shown only when the info map has at least one entry.
			dat_provider.setVisible(true);
		}

		//update position
		for (AdvInfoType advInfo : list.keySet()) {
			Boolean isSupported =  list.get(advInfo);
			if(isSupported)
			{
				switch (advInfo) {
					case wind:
						// For example, with wind and humidity supported and uv not, count is 3, so
						// each card is a third of the width. Columns follow the HashMap's
						// iteration order, which is not fixed.
						dat_wind.setPosition(col * _width / count, -_height, _width / count, _height);
						break;
					case uv:
						dat_uv.setPosition(col * _width / count, -_height, _width / count, _height);
						break;
					case barometer:
						dat_barometer.setPosition(col * _width / count, -_height, _width / count, _height);
						break;
					case humidity:
						dat_humidity.setPosition(col * _width / count, -_height, _width / count, _height);
						break;
					case sunriseset:
						dat_sunriseset.setPosition(col * _width / count, -_height, _width / count, _height);
						break;
				}
				col++;
			}

			// This is rewritten on every pass, and the final col equals the number of supported
			// items, so the provider always ends up in the last column.
			dat_provider.setPosition(col * _width / count, -_height, _width / count, _height);
		}
	}
}
