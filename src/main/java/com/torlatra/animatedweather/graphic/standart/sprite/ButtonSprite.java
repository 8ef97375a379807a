/*
 * A canvas button that draws the fixed btn and btn_push bitmaps with a centred label, and above
 * them a description line and a notify line. It starts centred horizontally on the screen and
 * vertically in the animation area, raised by 10*density. setTopOffset steps it down by one button
 * height plus a 4*density gap per unit of offset. Touches follow down, move and up: a press inside
 * the bounds, a cancel after a drift of more than 50, and a click on release. When btnText is "",
 * only the two text lines are drawn and onDown refuses every touch.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.standart.Renderable;

public class ButtonSprite extends Renderable
{
	Boolean isPushed = false;
	Boolean isVisible = false;
	float top;
	float left;
	float x; // x down
	float y; // y down	
	
	Paint text_paint = null;
	Paint dscr_paint = null;
	Paint notyfy_paint = null;
	String btnText = "";
	String descriptionText = "";
	String notifyText = "";
	View.OnClickListener listner = null;
	
	public ButtonSprite()
	{
		// for text
		text_paint = new Paint();
		text_paint.setColor(Color.WHITE);
		text_paint.setTextAlign(Paint.Align.CENTER);
		text_paint.setTextSize(20 * ResourceManager.getDensity());
		text_paint.setAntiAlias(true);
		text_paint.setTypeface(Typeface.DEFAULT);
		
		// for desctiption
		dscr_paint = new Paint();
		dscr_paint.setColor(Color.WHITE);
		dscr_paint.setTextAlign(Paint.Align.CENTER);
		// The description text is larger than the button label (28 against 20, scaled by density).
		dscr_paint.setTextSize(28 * ResourceManager.getDensity());
		dscr_paint.setAntiAlias(true);
		dscr_paint.setTypeface(Typeface.DEFAULT);
		
		// for Notify
		notyfy_paint = new Paint();
		notyfy_paint.setColor(Color.WHITE);
		notyfy_paint.setTextAlign(Paint.Align.CENTER);
		notyfy_paint.setTextSize(14 * ResourceManager.getDensity());
		notyfy_paint.setAntiAlias(true);
		notyfy_paint.setTypeface(Typeface.DEFAULT);
		
		// Example: an area height of 400, a bitmap height of 80 and a density of 1.5 give (400 -
		// 80) / 2 - 15 = 145.
		this.top = (ResourceManager.getHeightOfAnimationArea() - getButton().getHeight()) / 2 - (int)(10 * ResourceManager.getDensity());
		this.left = (ResourceManager.getWidth() - getButton().getWidth()) / 2;
	}
	
	private Bitmap getButton()
	{
		return ResourceManager.getBitmap(R.drawable.btn);
	}
	private Bitmap getButtonDown()
	{
		return ResourceManager.getBitmap(R.drawable.btn_push);
	}
	
	public void setTopOffset(int offset)
	{
		// With the same numbers, an offset of 1 gives 145 + (80 + 6) = 231, and a negative offset
		// moves the button up.
		this.top = (ResourceManager.getHeightOfAnimationArea() - getButton().getHeight()) / 2 - (int)(10 * ResourceManager.getDensity()) + (getButton().getHeight() + 4 * ResourceManager.getDensity()) * offset;
	}
	
	public void setListner(View.OnClickListener l)
	{ 
		listner = l;
	}	

	public void setText(String btnText)
	{ 
		// The shorter overloads clear the texts they do not take by setting them to "".
		setText(btnText,"","");
	}
	public void setText(String btnText, String descriptionText)
	{ 
		setText(btnText,descriptionText,"");
	}	
	public void setText(String btnText, String descriptionText, String notifyText)
	{ 
		this.btnText = btnText;
		this.descriptionText = descriptionText;
		this.notifyText = notifyText;
	}
	
	
	public void setVisible(Boolean v)
	{
		isVisible = v;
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
		
		if(this.btnText != "")
		{
			
			canvas.drawBitmap(isPushed ? getButtonDown() : getButton(), left, top, null);
			// Adding a third of the text size to the vertical middle lowers the baseline so the
			// glyphs look vertically centred on the bitmap.
			canvas.drawText(this.btnText, left + getButton().getWidth() / 2, top + getButton().getHeight() / 2 + this.text_paint.getTextSize() / 3, text_paint);
		}
		
		// The description baseline sits one full text size above top, and the notify baseline half
		// its text size above top, so the notify line sits closest to the button.
		canvas.drawText(this.descriptionText, left + getButton().getWidth() / 2, top - this.dscr_paint.getTextSize(), dscr_paint);
		canvas.drawText(this.notifyText, left + getButton().getWidth() / 2, top - this.notyfy_paint.getTextSize() / 2, notyfy_paint);
	}
	
	@Override
	public Boolean onDown(float x, float y)
	{
		if (isVisible == false)
			return false;
		
		if(this.btnText == "")
			return false;
		
		if (y < this.top 
				|| y > this.top + getButton().getHeight()
				|| x < this.left
				|| x > this.left + getButton().getWidth())
				return false;
		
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
		
		// The drift threshold of 50 is in raw touch units and is not scaled by density.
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
