/*
 * Runs the wallpaper's drawing thread. Each loop pass advances the shared sprite list with Mover,
 * draws it through SimpleCanvasRenderer onto the locked surface canvas, then blocks on its own
 * monitor while paused. Page offsets passed to doOffsetsChanged reload the stored forecast when
 * the update time or day of month changes, then pick a morning, day, evening or night card. The
 * chosen card flows through the listener into the rain, cloud, dark, sun, lightning and
 * thermometer sprites. Every state change ends with notify, so a paused thread wakes and draws one
 * fresh frame.
 */
package com.torlatra.animatedweather.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.torlatra.animatedweather.Mover;
import com.torlatra.animatedweather.data.WeatherCard;
import com.torlatra.animatedweather.data.WeatherDay;
import com.torlatra.animatedweather.data.WeatherWeek;
import com.torlatra.animatedweather.enums.CloudType;
import com.torlatra.animatedweather.enums.PrecipitationType;
import com.torlatra.animatedweather.enums.VerticalPositions;
import com.torlatra.animatedweather.graphic.standart.Renderable;
import com.torlatra.animatedweather.graphic.standart.SimpleCanvasRenderer;
import com.torlatra.animatedweather.graphic.standart.sprite.BackgroundSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.CloudSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.DarkSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.DayNavigatorSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.LaitningSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.RainSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.StarsSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.SunSprite;
import com.torlatra.animatedweather.graphic.standart.sprite.TermometrSprite;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.BoolValue;
import com.torlatra.animatedweather.settings.values.IntValue;
import com.torlatra.animatedweather.settings.values.LongValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LiveWallpaperPainting extends Thread 
{
    private SurfaceHolder surfaceHolder;
    /**
     * run keeps the draw loop alive until stopPainting clears it; wait makes the loop block after
     * each frame until some method calls notify.
     */
    private boolean run;
    private boolean wait;
        
    private Mover animation_mover = null;
    private SimpleCanvasRenderer animation_renderer = null;
    
    private BackgroundSprite background;
    private DarkSprite dark;
    private LaitningSprite lait;
    private SunSprite sun;
    private CloudSprite cloud;
    private RainSprite rain;
    private TermometrSprite termometr;
    private StarsSprite stars;
        
    /**
     * day_data is the patched forecast day for today; curentDay and _lastWeatherUpdate record what
     * it was built from, and their start values -1 and 0 force a load on the first
     * doOffsetsChanged call.
     */
    private WeatherDay day_data = null;
    private WeatherCard curentWeather = null;
    private int curentDay = -1;
    
    private long _lastWeatherUpdate = 0;

    private DayNavigatorSprite.OnWeatherChangeListner weatherChangeListner;

    public LiveWallpaperPainting(SurfaceHolder surfaceHolder, Context context)
    {
        this.surfaceHolder = surfaceHolder;
        wait = false;
        
        background = new BackgroundSprite();
        dark = new DarkSprite();
        // The lightning and sun sprites both receive the same dark sprite instance.
        lait = new LaitningSprite(dark);
        sun = new SunSprite(dark);
        cloud = new CloudSprite();
        rain = new RainSprite();
        termometr = new TermometrSprite();
        stars = new StarsSprite();
        // update only touches termometr, so it can run before the listener and the sprite list
        // exist.
        update();
        
        weatherChangeListner = new DayNavigatorSprite.OnWeatherChangeListner() 
        {
			@Override
			public void weatherChange(WeatherCard new_weather, int page_index) 
			{
				// The thermometer and the sun's page are updated even for a null card, so they
				// follow every weather change.
				termometr.update(new_weather);
		        sun.setDay(page_index);
				// A real card drives rain, clouds and lightning and clears the darkness; a null
				// card (no forecast) shows an empty, dark sky with the sun hidden.
				if (new_weather != null)
				{
		            rain.UpdateData(new_weather.precipitationType);
		            cloud.UpdateData(new_weather.cloudType);
		            dark.setDark(false);
		    		sun.setVisible(true);
		    		lait.setLaitning(new_weather.isLighting);
				}
				else
				{
		            rain.UpdateData(PrecipitationType.none);
		            cloud.UpdateData(CloudType.none);
		            dark.setDark(true);
		    		sun.setVisible(false);
		    		lait.setLaitning(false);
				}
			}
			
			@Override
			public void dayChange(float page_offset) 
			{
		        // The background must move first, because the clouds copy the background's new
		        // dislocation on the next line.
		        background.update(page_offset);
		        cloud.setCurentDislocation(background.getDislocation());
			}
			
			@Override
			public void goToWeb() 
			{
			}
		};
		
		// The same list, in this order, is handed to both the renderer and the mover, so both work
		// on one set of sprites.
		ArrayList<Renderable> renderableArray = new ArrayList<Renderable>();
		renderableArray.add(background);
		renderableArray.add(sun);
		renderableArray.add(cloud);
		renderableArray.add(rain);
		renderableArray.add(dark);
		renderableArray.add(lait);
		renderableArray.add(termometr);
		renderableArray.add(stars);
		animation_renderer = new SimpleCanvasRenderer();
		animation_renderer.setRenderable(renderableArray);
		animation_mover = new Mover();
		animation_mover.setRenderables(renderableArray);
		
        // Must come after the listener is built, since doOffsetsChanged calls it; offset 0
        // performs the first forecast load.
        doOffsetsChanged(0);
    }
    
    public void update()
    {
        // Stored values 0, 1 and 2 map to Top, Center and Down; any other value leaves the
        // thermometer where it is.
        switch (SettingsMng.instance().getInt(IntValue.WallpaperTemperaturePos))
        {
        case 0:
            termometr.updatePositions(VerticalPositions.Top);
            break;
        case 1:
            termometr.updatePositions(VerticalPositions.Center);
            break;
        case 2:
            termometr.updatePositions(VerticalPositions.Down);
            break;
            
        default:
            break;
        }
    }

    public void pausePainting()
    {
        // The flag is set before notify, so a woken loop draws at most one more frame and then
        // blocks again.
        wait = true;
        synchronized (this)
        {
            this.notify();
        }
    }

    public void resumePainting()
    {
    	wait = false;
        synchronized (this)
        {
            this.notify();
        }
    }

    public void stopPainting()
    {
        // notify wakes a blocked loop so it rechecks run and exits after finishing its current
        // pass.
        run = false;
        synchronized (this)
        {
            this.notify();
        }
    }

    @Override
    public void run()
    {
        setName("AnimatedWeatherLiveWallpaperThread");
        
        run = true;
        Canvas c = null;
        while (run)
        {
            try
            {
                // lockCanvas can return null; doDraw then fails inside the try, the exception is
                // printed, and the null check below skips posting.
                c = surfaceHolder.lockCanvas(null);
                synchronized (surfaceHolder)
                {
                    doDraw(c);
                }
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            finally
            {
                if (c != null)
                {
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }

            synchronized (this)
            {
                // While wait stays true, each notify yields exactly one frame; once it is false
                // the loop draws continuously.
                if (wait && run)
                {
                	try 
                	{
						wait();
					} 
                	catch (Exception e) 
					{
					}
                }
            }
        }
    }

    public void setSurfaceSize(int width, int height)
    {
        background.updateSize(width, height);
        
        dark.updateSize(width, height);
        // The star radius is a fifth of the shorter side, e.g. 1080x1920 gives 216.
        stars.setRadius(Math.min(width, height) / 5);
        
        synchronized (this)
        {
            this.notify();
        }
    }
       
    private void updateWeather(WeatherCard new_card)
    { 	
    	// Compares references, so the listener runs only for a different card object; a null card
    	// always passes and re-applies the empty sky.
    	if (curentWeather == new_card && new_card != null)
    		return;
    	
        curentWeather = new_card;
        weatherChangeListner.weatherChange(curentWeather, 0);
    }

    public void doOffsetsChanged(float day_pos)
    {
    	// Background and cloud scrolling follow the offset on every call, before any weather
    	// reload.
    	weatherChangeListner.dayChange(day_pos);
    	
    	int dayOfMounth = Calendar.getInstance().getTime().getDate();
        Long lastWeatherUpdate = SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate);
        // Reloads only when the stored last-update time or the day of month differs from the
        // values recorded at the previous load.
        if (_lastWeatherUpdate != lastWeatherUpdate || curentDay != dayOfMounth)
        {
            curentDay = dayOfMounth;
            _lastWeatherUpdate = lastWeatherUpdate;

            int day_dislocation = 0;
            WeatherWeek week_data = LocalDataMng.getWeather();
            if (week_data != null)
            {
                Date curentDate = new Date();
                // Packs a date into one comparable int: month*40+date is at most 11*40+31=471,
                // below 500, so the year always dominates and order is kept.
                int curent_dat = (curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate());
                int i = 0;
                // Stops at the first of the first four forecast days that is not before today; if
                // none qualifies, i ends at 4.
                for (i = 0; i < 4; i++)
                {
                    int date_of_day = week_data.getDay(i).date.getYear() * 500 + week_data.getDay(i).date.getMonth() * 40 + week_data.getDay(i).date.getDate();
                    if (curent_dat <= date_of_day)
                        break;
                }
                day_data = week_data.getDay(i + day_dislocation).clone();
                // Fills gaps backwards: a missing evening takes the night, a missing day copies
                // the evening, and a missing morning takes the day.
                if (day_data.evening == null && day_data.night != null)
                    day_data.evening = day_data.night;
                if (day_data.day == null && day_data.evening != null)
                {
                    // The day copy is marked as daytime, while morning and evening simply
                    // reference the day and night objects.
                    day_data.day = day_data.evening.clone();
                    day_data.day.isDay = true;
                }
                if (day_data.morning == null && day_data.day != null)
                    day_data.morning = day_data.day;
            }
        }

        // If no forecast was ever loaded, the scene is shown with no weather at time position 0.
        if (day_data == null)
        {
            updateWeather(null);
            dark.update(0);
            sun.setDayTime(0);
        }
        else if (SettingsMng.instance().getBool(BoolValue.MoveDayOnSlide))
        {
            dark.update(day_pos);
            sun.setDayTime(day_pos);

            // The offset is split at 1/6, 1/2 and 5/6; for example, 0.3 falls in the second band
            // and shows the day card.
            if (day_pos < 1f/6f)
            {
                updateWeather(day_data.morning);
            }
            else if (day_pos < 0.5f)
            {
                updateWeather(day_data.day);
            }
            else if (day_pos < 5f/6f)
            {
                updateWeather(day_data.evening);
            }
            else
            {
                updateWeather(day_data.night);
            }
        }
        else
        {
            // Without slide-following, the clock chooses the state: 6:00 to 20:59 is treated as
            // daytime at position 1/3, and any other hour as night at 1.
            int hour = new Date().getHours();
            if (hour >= 6 && hour <= 20)
            {
                dark.update(1f/3f);
                sun.setDayTime(1f/3f);
            }
            else
            {
            	dark.update(1f);
                sun.setDayTime(1f);
            }

            // For example, hour 18 gives the daytime sky above but the evening card here.
            if (hour < 10)
                updateWeather(day_data.morning);
            else if (hour < 17)
                updateWeather(day_data.day);
            else if (hour < 21)
                updateWeather(day_data.evening);
            else
                updateWeather(day_data.night);
        }
        
        // Wakes a paused loop so the new weather is drawn at least once.
        synchronized (this)
        {
            this.notify();
        }
    }

	public void doTouchEvent(MotionEvent event) 
	{
		// The touch effect is optional, but the lines below always clear wait, so any touch
		// resumes continuous drawing.
		if (SettingsMng.instance().getBool(BoolValue.ShowClickEffectOnWallpaper))
			stars.onDown(event.getX(), event.getY());
		
        wait = false;
        synchronized (this)
        {
            this.notify();
        }
	}    
	  
    private void doDraw(Canvas canvas)
    {
    	// The mover advances the sprites before the frame is drawn, so each frame shows their
    	// updated state.
    	if (animation_mover != null)
    		animation_mover.run();
    	
    	if (animation_renderer != null)
    		animation_renderer.drawFrame(canvas);
    }
}
