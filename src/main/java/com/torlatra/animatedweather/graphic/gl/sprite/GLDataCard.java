/*
 * Draws a tappable card made of an icon sprite and up to three text lines below it, with each line
 * handled by a GLStringChanger. The owner calls calculate to advance the line changers, calls draw
 * to paint the icon and lines while the card is visible, and feeds touches to onDown, onMove and
 * onUp, which fire a Runnable when a press inside the card is released. Every vertical position
 * takes a y_dislocation offset so the owner can scroll the card, and positions are flipped against
 * the animation area height for drawing. The three paints are static, so all cards share them.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.gl.GLStringChanger;

import javax.microedition.khronos.opengles.GL10;

public class GLDataCard {
	
	/**
	 * Shared by every card and created by the first constructor that finds them null, using the
	 * density at that moment.
	 */
	static Paint under_paint;
	static Paint text_paint;
	static Paint name_paint;
	
	float left = 0;
	float top = 0;
	float width = 0;
	float height = 0;
	
	GLSprite graph;
	String paramName = "";
	
	GLStringChanger glLine_1;
	GLStringChanger glLine_2;
	GLStringChanger glLine_3;
	
	/**
	 * Each flag picks the blue underlined paint instead of plain white for its line.
	 */
	Boolean under_line_1 = false;
	Boolean under_line_2 = false;
	Boolean under_line_3 = false;
	/**
	 * Cards start hidden, so they neither draw nor accept touches until setVisible(true).
	 */
	Boolean isHiden = true;
    Boolean isPushed = false;

	/**
	 * Icon height; the text lines are laid out below it.
	 */
	float size = 40;
	
    public GLDataCard(float x, float y, float w, float h, int resId)
    {
    	this(x, y, w, h, resId, "");
    }
    
    public GLDataCard(float x, float y, float w, float h, int resId, String name)
    {
    	// No lines are underlined.
    	this(x, y, w, h, resId, name, false, false, false);
    }

    public GLDataCard(float x, float y, float w, float h, int resId, String name, Boolean ln_1, Boolean ln_2, Boolean ln_3)
    {    
    	paramName = name;
    	
    	under_line_1 = ln_1;
    	under_line_2 = ln_2;
    	under_line_3 = ln_3;
    	
    	if(under_paint == null)
    	{
    		under_paint = new Paint();
    		under_paint.setColor(Color.rgb(0x88, 0x88, 0xff));
    		under_paint.setUnderlineText(true);
    		under_paint.setTextSize(12 * ResourceManager.getDensity());
    		under_paint.setAntiAlias(true);
    		under_paint.setTypeface(Typeface.DEFAULT);
        }
    	if(text_paint == null)
    	{
    		text_paint = new Paint();
    		text_paint.setColor(Color.WHITE);
    		text_paint.setTextSize(12 * ResourceManager.getDensity());
    		text_paint.setAntiAlias(true);
    		text_paint.setTypeface(Typeface.DEFAULT);
        }
    	if(name_paint == null)
    	{
    		name_paint = new Paint();
    		name_paint.setColor(Color.WHITE);
    		name_paint.setTextSize(16 * ResourceManager.getDensity());
    		name_paint.setAntiAlias(true);
    		name_paint.setTypeface(Typeface.DEFAULT);
    		name_paint.setAlpha(128);
        }
    	graph = GLSpriteFactory.createResourceSprite(resId);
    	// The icon height is read here and in updateIcon to offset the text lines.
    	size = graph.getHeight();
    	
    	left = x;
    	top = y;
    	width = w;
    	height = h;
    	
    	// Each line is centred on the x passed to its move.
    	glLine_1 = new GLStringChanger(500, under_line_1 ? under_paint : text_paint, Paint.Align.CENTER, 0, 0);
    	glLine_2 = new GLStringChanger(500, under_line_2 ? under_paint : text_paint, Paint.Align.CENTER, 0, 0);
    	glLine_3 = new GLStringChanger(500, under_line_3 ? under_paint : text_paint, Paint.Align.CENTER, 0, 0);
    }
	
	public void calculate(float timeDeltaSeconds)
	{
		glLine_1.calculate(timeDeltaSeconds);
		glLine_2.calculate(timeDeltaSeconds);
		glLine_3.calculate(timeDeltaSeconds);
	}
	
	Runnable listner = null;
	
	/**
	 * Press point stored by onDown for the drift check.
	 */
	float x;
	float y;
	

	public Boolean onDown(float x, float y, float y_dislocation)
	{
		if(isHiden) return false;
		
		// Hit test against the card rectangle shifted by y_dislocation, in top-down touch
		// coordinates.
		if(y >= top + y_dislocation && y <= top +  height + y_dislocation && x >= left && x <= left + width)
		{
			this.x = x;
			this.y = y;
			isPushed = true;
			return true;
		}
		return false;
	}
	
	public void onMove(float x, float y)
	{
		if(isPushed)
		{
			double dist = Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2));
			// The cancel threshold scales with density; at density 2, 100 pixels of drift cancel
			// the press.
			if(dist > 50*ResourceManager.getDensity())
			{
				isPushed = false;
			}
		}
	}
	
	public void onUp(float x, float y)
	{
		// The callback fires only for a press that began inside the card and stayed close;
		// isPushed is cleared either way.
		if(isPushed && listner != null)
		{
			listner.run();
		}
		isPushed = false;
	}
	
	public void setListner(Runnable listner)
	{
		this.listner = listner;
	}
	
	public void setVisible(Boolean visible)
	{
		// Visibility is stored inverted.
		isHiden = !visible;
	}
	
	public void setPosition(float x, float y, float w, float h)
	{
		left = x;
		top = y;
		width = w;
		height = h;
	}
	
	public void updateIcon(int resID)
	{
		// Replaces the icon and its height, which also moves the lines on the next draw.
		graph = GLSpriteFactory.createResourceSprite(resID);
		size = graph.getHeight();
	}
	
	public void updateName(String name)
	{
		paramName = name;
	}
	
	/**
	 * The overloads update only the lines they are given, and the rest keep their text.
	 */
	public void update(String line1)
	{
		glLine_1.update(line1);
	}
	
	public void update(String line1, String line2)
	{
		glLine_1.update(line1);
		glLine_2.update(line2);
	}
	
	public void update(String line1, String line2, String line3)
	{
		glLine_1.update(line1);
		glLine_2.update(line2);
		glLine_3.update(line3);
	}
	
	public void drawLines(GL10 gl, float y_dislocation)
	{
		glLine_1.move(left + width/2, ResourceManager.getHeightOfAnimationArea() - (top + y_dislocation + size + ResourceManager.getDensity()*14));
		glLine_1.draw(gl);
		
		glLine_2.move(left + width/2, ResourceManager.getHeightOfAnimationArea() - (top + y_dislocation + size + ResourceManager.getDensity()*28));
		glLine_2.draw(gl);
		
		glLine_3.move(left + width/2, ResourceManager.getHeightOfAnimationArea() - (top + y_dislocation + size + ResourceManager.getDensity()*42));
		glLine_3.draw(gl);
	}
	
	
	public void draw(GL10 gl, float y_dislocation)
	{
		if(!isHiden)
		{
			// The icon is centred in the card, with its top-down bottom edge at top + offset + 3
			// density units + size; that edge is subtracted from the area height.
			graph.move(left + width/2 - graph.getWidth()/2, ResourceManager.getHeightOfAnimationArea() - (top + y_dislocation + ResourceManager.getDensity()*3 +  size), 0);
			graph.draw(gl);
			
			drawLines(gl, y_dislocation);
			
		}
	}
}
