/*
 * Draws a background bitmap that is wider than the screen and pans it sideways by a clamped day
 * position, so 0 shows the left edge and 1 shows the right edge. It also turns raw touches into
 * swipe callbacks. onDown records the start point, onMove reports horizontal drag as a fraction of
 * the pannable width, and onUp sorts the gesture into a vertical swipe, a click or the end of a
 * drag. As a listener on the selected-background setting, it replaces the bitmap sprite whenever
 * that setting changes.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.settings.ISettingListner;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.IntValue;

import javax.microedition.khronos.opengles.GL10;

public class GLBackgroundSprite extends GLDrawElement implements ISettingListner{

	private GLSprite _background = null;
	/**
	 * Fraction of the day in 0..1, clamped by update, that picks the horizontal pan offset.
	 */
	private float day_time = 0;
	/**
	 * Visible screen width; the background pans across its own width minus this value.
	 */
	private int width = 0;
	
    /**
     * Callbacks fired by the touch handlers, each only when a listener has been set.
     */
    public static interface GLOnSwipListner
    {
        public void OnDownSwip();
        public void OnUpSwip();
        public void OnDxSwip(float position);
        public void OnClick();
        public void OnStopSwip();
    }
	

    private GLOnSwipListner _listner;

	public GLBackgroundSprite()
	{
		_background = null;
		day_time = 0;
		
        paint_text.setColor(Color.RED);
        paint_text.setTextSize(15);
		
		width = ResourceManager.getWidth();
        _background = GLSpriteFactory.createBitmapSprite(ResourceManager.getBitmap(LocalDataMng.getBackgroundID()));
		
		SettingsMng.instance().registrListner(IntValue.SelectedBackground, this);	
	}
	
	/**
	 * Returns the same x offset that draw applies. For a 1600-wide image on a 1000-wide screen at
	 * day_time 0.5 it gives -(600)*0.5 = -300, so the middle of the image is shown.
	 */
	public float getDislocation()
	{
		return -(_background.getWidth() - width)*day_time;
	}
	
	/**
	 * Panning needs only the width, so height is ignored.
	 */
	public void updateSize(int width, int height)
	{
		this.width = width;
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
	}

	@Override
	public void draw(GL10 gl) {
		_background.move(-(_background.getWidth() - width)*day_time, 0, 0);
		_background.draw(gl);
	}

	public void update(float time)
	{
		day_time = time;
		// The clamp keeps the offset inside the image's pannable range.
		if(day_time > 1) day_time = 1;
		if(day_time < 0) day_time = 0;
	}

	
    /**
     * Touch state shared by onDown, onMove and onUp; click stays true only while the finger has
     * not strayed more than 20 units from the press point.
     */
    Boolean down = false;
    Boolean click = false;
    float x_click;
    float y_click;
    
    public Boolean onDown(float x, float y)
    {
        down = true;
        click = true;
        x_click = x;
        y_click = y;
        return true;
    }
    
    private Paint paint_text = new Paint();

	@Override
	public void onMove(float x, float y) {
        // Straying more than 20 units cancels the click, but the drag is still reported below.
        if(Math.sqrt(Math.pow(x - x_click, 2) + Math.pow(y - y_click, 2)) > 20)
        {
            click = false;
        }
        if(_listner != null)
        	_listner.OnDxSwip((x_click - x)/(_background.getWidth() - width));
	}

	@Override
	public void onUp(float x, float y) {
        if(_listner != null)
        {
            // A vertical swipe needs horizontal drift under 60 and vertical travel over 100.
            // Positive y travel gives OnDownSwip and negative gives OnUpSwip.
            if(Math.abs(x - x_click) < 60)
            {
                if(y - y_click > 100)
                {
                    _listner.OnDownSwip();
                }
                if(y - y_click < -100)
                {
                	_listner.OnUpSwip();
                }
            }
            if(click)
            {
            	_listner.OnClick();
            }
        	// OnStopSwip fires on every release that has a listener, after any swipe or click
        	// callback.
        	_listner.OnStopSwip();
        }
        click = false;
        down = false;		
	}
    
    public void setSwipListner(GLOnSwipListner listner)
    {
        _listner = listner;
    }


	@Override
	public void settingChange() {
		// The old sprite is released before the bitmap for the current background id is loaded, so
		// only one background sprite is held.
		GLSpriteFactory.destroySprite(_background);
        _background = GLSpriteFactory.createBitmapSprite(ResourceManager.getBitmap(LocalDataMng.getBackgroundID()));
	}
	
}
