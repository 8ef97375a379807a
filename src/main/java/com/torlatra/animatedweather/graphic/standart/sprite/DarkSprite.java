/*
 * Shades the scene over the whole canvas: by the time of day (none at 1/3, growing toward morning
 * and night), a fixed night shade when the day has no forecast, or a white flash while lightning
 * strikes. Around the enabled LightCircles (the sun and the moon) the time-of-day shade is lifted.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.torlatra.animatedweather.graphic.standart.Renderable;

import java.util.ArrayList;

public class DarkSprite extends Renderable {

	private float _dayTime = 0;
	private float _light = 0;
	/**
	 * Fixed night shade: 192/255, about 75% black.
	 */
	private float _dark = 192;

	private Boolean _isDark = false;
	private Boolean _litning = false;

	private ArrayList<LightCircle> _circles = new ArrayList<LightCircle>();
	private Paint _circlePaint = new Paint();

	public DarkSprite() {
		_circlePaint.setAntiAlias(true);
		_circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/**
	 * The shade always covers the canvas it is drawn on, so the size is not kept.
	 */
	public void updateSize(int width, int height)
	{
	}

	public void addCircle(LightCircle circle)
	{
		_circles.add(circle);
	}

	public void setLaitning(Boolean isLitning)
	{
		_litning = isLitning;
	}

	public void setDark(Boolean isDark)
	{
		_isDark = isDark;
	}

	public void update(float dayPos)
	{
		_dayTime = dayPos;
		if (_dayTime > 1) _dayTime = 1;
		if (_dayTime < 0) _dayTime = 0;

		// Black alpha is 0 at dayPos 1/3 and grows on either side: dayPos 0 gives 100, dayPos 1
		// gives 200 (out of 255).
		_light = 300 * Math.abs(1f/3f - _dayTime);
	}

	@Override
	public void calculate(float timeDeltaSeconds) {
	}

	@Override
	public void draw(Canvas canvas) {
		// Lightning overrides both shades with a 64/255 white flash.
		if (_litning)
		{
			canvas.drawColor(Color.argb(64, 255, 255, 255));
			return;
		}
		if (_isDark)
		{
			canvas.drawColor(Color.argb((int)_dark, 0, 0, 0));
			return;
		}

		// The shade goes on its own layer so the circles can cut it out without touching the
		// scene below; the layer is then laid over the scene.
		int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
		canvas.drawColor(Color.argb((int)_light, 0, 0, 0));
		for (LightCircle circle : _circles)
		{
			if (!circle._isEnable || circle._size <= 0)
				continue;
			// Fully lifted up to _blur pixels from the edge, then fading back into the shade.
			float inner = Math.max(0, (circle._size - circle._blur) / circle._size);
			_circlePaint.setShader(new RadialGradient(circle._x, circle._y, circle._size,
					new int[] {Color.BLACK, Color.BLACK, Color.TRANSPARENT},
					new float[] {0, inner, 1}, Shader.TileMode.CLAMP));
			canvas.drawCircle(circle._x, circle._y, circle._size, _circlePaint);
		}
		canvas.restoreToCount(layer);
	}
}
