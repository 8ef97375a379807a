/*
 * The provider card in OpenGL: a half-transparent card near the top of the animation area with the
 * weather provider's logo, its site as an underlined link and a "click for more info" line. A tap
 * on the card opens the provider's link in the browser. It stays hidden and ignores touches until
 * setVisible(true). Positions are kept from the top like touch coordinates and turned into GL y,
 * which grows upward, when drawing.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLPainter;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;
import com.torlatra.animatedweather.graphic.gl.GLStringChanger;

import javax.microedition.khronos.opengles.GL10;

public class GLProviderInfoSprite extends GLDrawElement
{
	private Context _ctx;
	private Boolean isVisible = false;
	private boolean isPushed = false;
	
	/**
	 * Logo drawable id, 0 for none; link is opened as "http://" + link.
	 */
	private int logoId = 0;
	private GLSprite _logo = null;
	private String link = "";
	
	private GLStringChanger _site;
	private GLStringChanger _text;
	
	private float left;
	private float top;
	private float width;
	private float height;
	private float _x;
	private float _y;
	
	public GLProviderInfoSprite(Context ctx)
	{
		_ctx = ctx;
		float density = ResourceManager.getDensity();
		
		// 80% of the width, centred, 12% down the animation area: clear of the info header and
		// of the upsell buttons in the middle.
		width = ResourceManager.getWidth() * 0.8f;
		left = (ResourceManager.getWidth() - width) / 2;
		top = ResourceManager.getHeightOfAnimationArea() * 0.12f;
		height = 56 * density;
		
		Paint paint_site = new Paint();
		paint_site.setColor(Color.rgb(0x88, 0x88, 0xff));
		paint_site.setUnderlineText(true);
		paint_site.setTextSize(16 * density);
		paint_site.setAntiAlias(true);
		paint_site.setTypeface(Typeface.DEFAULT);
		
		Paint paint_text = new Paint();
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(12 * density);
		paint_text.setAntiAlias(true);
		paint_text.setTypeface(Typeface.DEFAULT);
		
		_site = new GLStringChanger(500, paint_site, Paint.Align.LEFT, 0, 0);
		_text = new GLStringChanger(500, paint_text, Paint.Align.LEFT, 0, 0);
		_text.update(ResourceManager.getText(R.string.click_for) + " " + ResourceManager.getText(R.string.more_info));
	}
	
	public void setVisible(Boolean visible)
	{
		isVisible = visible;
		if (!isVisible)
			isPushed = false;
	}
	
	public void setInfo(int logo, String siteName, String siteLink)
	{
		// Resource sprites are shared per id, so the same logo is not loaded twice.
		if (logo != logoId)
			_logo = logo != 0 ? GLSpriteFactory.createResourceSprite(logo) : null;
		logoId = logo;
		_site.update(siteName);
		link = siteLink;
	}
	
	/**
	 * timeMc is in milliseconds, as the text fades expect.
	 */
	@Override
	public void calculate(float timeMc)
	{
		_site.calculate(timeMc);
		_text.calculate(timeMc);
	}
	
	/**
	 * The logo is scaled to 40dp high with its aspect kept and sits 8dp in from the left; the
	 * text lines follow it. A pressed card shows its logo at half alpha.
	 */
	@Override
	public void draw(GL10 gl)
	{
		if (!isVisible)
			return;
		
		float density = ResourceManager.getDensity();
		float h = ResourceManager.getHeightOfAnimationArea();
		GLPainter.drawRect(gl, left, h - top, left + width, h - top - height, 0f, 0f, 0f, 0.5f);
		
		float textLeft = left + 8 * density;
		if (_logo != null)
		{
			float logoHeight = 40 * density;
			float logoWidth = _logo.getRealWidth() * logoHeight / _logo.getRealHeight();
			_logo.resize(logoWidth, logoHeight);
			_logo.move(textLeft, h - (top + (height + logoHeight) / 2), 0);
			_logo.setAlpha(isPushed ? 0.5f : 1.0f);
			_logo.draw(gl);
			textLeft += logoWidth + 8 * density;
		}
		
		_site.move(textLeft, h - (top + height / 2 - 2 * density));
		_site.draw(gl);
		_text.move(textLeft, h - (top + height / 2 + 14 * density));
		_text.draw(gl);
	}
	
	@Override
	public Boolean onDown(float x, float y)
	{
		if (!isVisible)
			return false;
		
		if (x >= left && x <= left + width && y >= top && y <= top + height)
		{
			_x = x;
			_y = y;
			isPushed = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Moving more than 50dp from the press point cancels the press.
	 */
	@Override
	public void onMove(float x, float y)
	{
		if (isPushed && Math.sqrt(Math.pow(x - _x, 2) + Math.pow(y - _y, 2)) > 50 * ResourceManager.getDensity())
			isPushed = false;
	}
	
	@Override
	public void onUp(float x, float y)
	{
		if (isPushed)
			_ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + link)));
		isPushed = false;
	}
}
