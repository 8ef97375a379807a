/*
 * A canvas button drawn from a normal bitmap and a pushed bitmap at a position given as a
 * percentage of the screen. onDown arms it when a touch lands inside the normal bitmap. onMove
 * disarms it if the touch drifts more than 50 from the down point, and onUp fires the listener
 * only if it is still armed. A hidden button draws nothing and refuses touches.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.standart.Renderable;

public class BtnSprite extends Renderable
{
	Boolean isPushed = false;
	Boolean isVisible = false;
	float top = 0;
	float left = 0;
	
	int btnIdImg = R.drawable.btn;
	int btnIdImgPush = R.drawable.btn_push;
	View.OnClickListener listner = null;
	
	private Bitmap getButton()
	{
		return ResourceManager.getBitmap(this.btnIdImg);
	}
	private Bitmap getButtonDown()
	{
		return ResourceManager.getBitmap(this.btnIdImgPush);
	}
	
	@Override
	public void calculate(float dt)
	{

	}

	@Override
	public void draw(Canvas canvas)
	{
		if (!isVisible)
			return;
		
		canvas.drawBitmap(isPushed ? getButtonDown() : getButton(), left, top, null);
	}

	public void setListner(View.OnClickListener l)
	{ 
		listner = l;
	}
	
	public void setVisible(Boolean v)
	{
		isVisible = v;
	}
	
	public void setBtnImage(int id, int idPush)
	{
		this.btnIdImg = id;
		this.btnIdImgPush = idPush;		
	}
	
	/**
	 * Percentages of the current screen size: x = 50 on a 480-wide screen gives left = 240.
	 */
	public void setPosition(float x,float y)
	{
		this.top = ResourceManager.getHeight() * y / 100;
		this.left = ResourceManager.getWidth() * x / 100;
	}
	
	@Override
	public Boolean onDown(float x, float y)
	{
		if (isVisible == false)
			return false;
		
		// The hit box always uses the size of the normal bitmap, even while the button is pushed.
		if (y < this.top 
				|| y > this.top + getButton().getHeight()
				|| x < this.left
				|| x > this.left + getButton().getWidth())
				return false;
		
		// The down point is stored in the inherited x and y so that onMove can measure drift from
		// it.
		this.x = x;
		this.y = y;
		isPushed = true;
		
		return true;
	}

	@Override
	public void onMove(float x, float y)
	{
		if (!isPushed)
			return;
		
		if (Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2)) > 50)
			isPushed = false;		
	}

	@Override
	public void onUp(float x, float y)
	{
		if (!isPushed)
			return;
		
		// The listener always receives a null View.
		if (listner != null)
			listner.onClick(null);
		
		isPushed = false;
	}

}
