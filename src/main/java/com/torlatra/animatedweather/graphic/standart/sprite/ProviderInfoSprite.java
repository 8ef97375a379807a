/*
 * The provider card, canvas twin of GLProviderInfoSprite: a half-transparent card near the top of
 * the animation area with the weather provider's logo, its site as an underlined link and a
 * "click for more info" line. A tap on the card opens the provider's link in the browser. It stays
 * hidden and ignores touches until setVisible(true).
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.beta.R;
import com.torlatra.animatedweather.graphic.standart.Renderable;

public class ProviderInfoSprite extends Renderable
{
	private Context _ctx;
	private boolean isVisible = false;
	private boolean isPushed = false;
	
	/**
	 * Logo drawable id, 0 for none; link is opened as "http://" + link.
	 */
	private int logoId = 0;
	private String site = "";
	private String link = "";
	
	private float left;
	private float top;
	private float width;
	private float height;
	
	private Paint paint_back;
	private Paint paint_site;
	private Paint paint_text;
	
	public ProviderInfoSprite(Context ctx)
	{
		_ctx = ctx;
		float density = ResourceManager.getDensity();
		
		// 80% of the width, centred, 12% down the animation area: clear of the info header and
		// of the upsell buttons in the middle.
		width = ResourceManager.getWidth() * 0.8f;
		left = (ResourceManager.getWidth() - width) / 2;
		top = ResourceManager.getHeightOfAnimationArea() * 0.12f;
		height = 56 * density;
		
		paint_back = new Paint();
		paint_back.setColor(Color.argb(128, 0, 0, 0));
		
		paint_site = new Paint();
		paint_site.setColor(Color.rgb(0x88, 0x88, 0xff));
		paint_site.setUnderlineText(true);
		paint_site.setTextSize(16 * density);
		paint_site.setAntiAlias(true);
		paint_site.setTypeface(Typeface.DEFAULT);
		
		paint_text = new Paint();
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(12 * density);
		paint_text.setAntiAlias(true);
		paint_text.setTypeface(Typeface.DEFAULT);
	}
	
	public void setVisible(Boolean visible)
	{
		isVisible = visible;
		if (!isVisible)
			isPushed = false;
	}
	
	public void setInfo(int logo, String siteName, String siteLink)
	{
		logoId = logo;
		site = siteName;
		link = siteLink;
	}
	
	@Override
	public void calculate(float timeDeltaSeconds)
	{
	}
	
	/**
	 * The logo is scaled to 40dp high with its aspect kept and sits 8dp in from the left; the
	 * text lines follow it.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (!isVisible)
			return;
		
		float density = ResourceManager.getDensity();
		canvas.drawRect(left, top, left + width, top + height, paint_back);
		
		float textLeft = left + 8 * density;
		if (logoId != 0)
		{
			Bitmap logo = ResourceManager.getBitmap(logoId);
			float logoHeight = 40 * density;
			float logoWidth = logo.getWidth() * logoHeight / logo.getHeight();
			float logoTop = top + (height - logoHeight) / 2;
			canvas.drawBitmap(logo, null, new RectF(textLeft, logoTop, textLeft + logoWidth, logoTop + logoHeight), isPushed ? paint_back : null);
			textLeft += logoWidth + 8 * density;
		}
		
		canvas.drawText(site, textLeft, top + height / 2 - 2 * density, paint_site);
		canvas.drawText(ResourceManager.getText(R.string.click_for) + " " + ResourceManager.getText(R.string.more_info), textLeft, top + height / 2 + 14 * density, paint_text);
	}
	
	@Override
	public Boolean onDown(float x, float y)
	{
		if (!isVisible)
			return false;
		
		if (x >= left && x <= left + width && y >= top && y <= top + height)
		{
			this.x = x;
			this.y = y;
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
		if (isPushed && Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2)) > 50 * ResourceManager.getDensity())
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
