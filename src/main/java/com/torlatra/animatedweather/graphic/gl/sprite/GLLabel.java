/*
 * Draws a single line of text in the GL scene, placed by percentages of the screen width and the
 * animation area height. setText rebuilds the string sprite, and draw shows it only while it is
 * visible, shifting it by the chosen alignment.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;

import javax.microedition.khronos.opengles.GL10;

public class GLLabel extends GLDrawElement
{
	float _x; //horizontal anchor of the label
	float _y; //vertical offset of the label from the top of the animation area

	Paint _txtPaint = null;
	GLSprite _text = null;
	Boolean _visible = false;
	Paint.Align _txtAlign = Align.LEFT;
	public GLLabel()
	{
		if(_txtPaint == null)
		{
			_txtPaint = new Paint();
			_txtPaint.setColor(Color.WHITE);
			_txtPaint.setAntiAlias(true);
			_txtPaint.setTypeface(Typeface.DEFAULT);
			_txtPaint.setTextSize(20 * ResourceManager.getDensity());
			// Placeholder sprite, so draw has a sprite to move before the first setText.
			_text = GLSpriteFactory.createStringSprite(" ", _txtPaint);
		}
	}

	public void setVisible(Boolean visible)
	{
		_visible = visible;
	}

	public void setPos(float x, float y, Align txtAlign)
	{
		// x and y are percentages: x = 50 on a 720 px screen gives 360.
		_x = ResourceManager.getWidth() * x / 100;
		_y = ResourceManager.getHeightOfAnimationArea() * y / 100;
		_txtAlign = txtAlign;
	}

	@Override
	public void draw(GL10 gl)
	{
		if(_visible)
		{
			// Any alignment other than LEFT or CENTER is treated as right-aligned.
			if(_txtAlign == Align.LEFT)
				_text.move(_x, ResourceManager.getHeightOfAnimationArea() - _y, 0);
			else if(_txtAlign == Align.CENTER)
				_text.move(_x - _text.getWidth()/2.0f, ResourceManager.getHeightOfAnimationArea() - _y, 0);
			else
				_text.move(_x - _text.getWidth(), ResourceManager.getHeightOfAnimationArea() - _y, 0);

			_text.draw(gl);
		}
	}

	public void setText(String txt, float size)
	{
		// size is in dp and scaled by density; the old sprite is destroyed before a new one is
		// built.
		_txtPaint.setTextSize(ResourceManager.getDensity() * size);
		if(_text != null)
			GLSpriteFactory.destroySprite(_text);

		_text = GLSpriteFactory.createStringSprite(txt, _txtPaint);

	}
}
