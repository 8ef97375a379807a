/*
 * Draws a push button from two image sprites, one normal and one pressed, plus a text sprite, and
 * turns touches inside its bounds into a click callback. setPosition places the button as
 * percentages of the animation area, and the alignment sets whether left marks the left edge, the
 * centre or the right edge. Touch coordinates are measured from the top, while draw positions are
 * flipped against the animation area height. A press that drifts more than 50 units before release
 * is dropped without a click.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;

import javax.microedition.khronos.opengles.GL10;

public class GLBtnSprite extends GLDrawElement   {


    /**
     * isPushed selects the pressed image and is the condition for firing the click on release.
     */
    Boolean isPushed = false;
    Boolean isVisible = false;
    /**
     * Sets how the button hangs off left: LEFT uses it as the left edge, CENTER subtracts half the
     * width, RIGHT subtracts the full width.
     */
    Paint.Align _align = Paint.Align.LEFT;
    float top = 0;
    float left = 0;
    /**
     * Press point stored by onDown so onMove can measure drift.
     */
    float _x = 0, _y = 0;

    GLSprite _img;
    GLSprite _imgPush;
    
    View.OnClickListener listner = null;
    GLSprite _btnText = null;
    Paint text_paint = null;
    
    /**
     * Empty label at the default size of 20.
     */
    public GLBtnSprite()
    {
    	this("");
    }
    
	public GLBtnSprite(String txt)
	{
		this(txt, 20);
	}

	public GLBtnSprite(String txt, float size)
	{
        _img = GLSpriteFactory.createResourceSprite(R.drawable.btn);
        _imgPush = GLSpriteFactory.createResourceSprite(R.drawable.btn_push);

        // text_paint is an instance field, so this block runs on every construction.
        if(text_paint == null)
        {
        	text_paint = new Paint();
        	text_paint.setColor(Color.WHITE);
        	text_paint.setAntiAlias(true);
            text_paint.setTypeface(Typeface.DEFAULT);
        }
        
        // Size is in density-independent units; 20 at density 2 becomes 40 pixels.
        text_paint.setTextSize(size * ResourceManager.getDensity());
    	if(_btnText != null)
    	{
    		GLSpriteFactory.destroySprite(_btnText);
    	}
        _btnText = GLSpriteFactory.createStringSprite(txt, text_paint);

        // Both images are scaled by screen density from their real pixel size.
        _img.resize(_img.getRealWidth() * ResourceManager.getDensity(), _img.getRealHeight() * ResourceManager.getDensity());
        _imgPush.resize(_imgPush.getRealWidth() * ResourceManager.getDensity(), _imgPush.getRealHeight() * ResourceManager.getDensity());
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
	}

	@Override
	public void draw(GL10 gl) {
		if(isVisible)
		{
			float l = left;
			
			if(_align == Paint.Align.CENTER) l -= _img.getWidth()/2;
			if(_align == Paint.Align.RIGHT) l -= _img.getWidth();		
			
			if(isPushed)
			{
				// The y is flipped: the value is the animation height minus the top-down bottom
				// edge (top + image height).
				_imgPush.move(l, ResourceManager.getHeightOfAnimationArea() - (top + _imgPush.getHeight()), 0);
				_imgPush.draw(gl);
			}
			else
			{
				_img.move(l, ResourceManager.getHeightOfAnimationArea() - (top + _img.getHeight()), 0);
				_img.draw(gl);
			}
			if(_btnText != null)
			{
				// The text is centred on the normal image, horizontally and at top plus half the
				// image height, with y flipped the same way.
				_btnText.move(l + _img.getWidth()/2 - _btnText.getWidth()/2, ResourceManager.getHeightOfAnimationArea() - top - _img.getHeight()/2 - _btnText.getHeight()/2, 0);
				_btnText.draw(gl);
			}
		}
	}
	
	/**
	 * Replaces the label with the existing paint, releasing the previous text sprite first.
	 */
	public void setText(String txt)
	{
		if(_btnText != null)
    	{
    		GLSpriteFactory.destroySprite(_btnText);
    	}
        _btnText = GLSpriteFactory.createStringSprite(txt, text_paint);
	}
	
	public void setListner(View.OnClickListener newListner)
	{
		listner = newListner;
	}
	
	public void setVisible(Boolean newVisible)
	{
		isVisible = newVisible;
	}
	
	/**
	 * Swaps both images for new resources, releasing the old sprites and rescaling by density as
	 * the constructor does.
	 */
	public void setBtnImage(int img, int img_push)
	{
		GLSpriteFactory.destroySprite(_img);
		GLSpriteFactory.destroySprite(_imgPush);
		
		_img = GLSpriteFactory.createResourceSprite(img);
		_imgPush = GLSpriteFactory.createResourceSprite(img_push);
		_img.resize(_img.getRealWidth() * ResourceManager.getDensity(), _img.getRealHeight() * ResourceManager.getDensity());
		_imgPush.resize(_imgPush.getRealWidth() * ResourceManager.getDensity(), _imgPush.getRealHeight() * ResourceManager.getDensity());
	}
	
	public void setPosition(float x, float y, Paint.Align al)
	{
		// x and y are percentages; x = 50 on a 1080-wide screen puts left at 540.
		top = (ResourceManager.getHeightOfAnimationArea()*y)/100;
		left = (ResourceManager.getWidth()*x)/100;
		_align = al;
	}
	
	/**
	 * Returns true, and marks the button pushed, only when it is visible and the point lies inside
	 * the aligned bounds of the normal image.
	 */
	public Boolean onDown(float x, float y)
	{
		float l = left;
		
		if(!isVisible) return false;
		
		if(_align == Paint.Align.CENTER) l -= _img.getWidth()/2;
		if(_align == Paint.Align.RIGHT) l -= _img.getWidth();
		
		if(y >= top && y <= top + _img.getHeight() && x >= l && x <= l + _img.getWidth())
		{
			_x = x;
			_y = y;
			isPushed = true;
			return true;
		}
		return false;
	}
	
	public void onMove(float x, float y)
	{
		if(isPushed)
		{
			// Moving more than 50 units from the press point cancels the push, so onUp will not
			// click.
			if(Math.sqrt(Math.pow(x - _x, 2) + Math.pow(y - _y, 2)) > 50)
			{
				isPushed = false;
			}
		}
	}
	
	public void onUp(float x, float y)
	{
		if(isPushed && listner != null)
		{
			// The listener receives null as its view argument.
			listner.onClick(null);
		}
		isPushed = false;
	}
	
}
