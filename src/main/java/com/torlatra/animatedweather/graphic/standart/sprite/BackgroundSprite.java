/*
 * Scrolls one wide background bitmap horizontally with the time of day, its bottom edge on the
 * bottom of the canvas, and turns raw touches into swipe and click callbacks for listner. It
 * reloads the bitmap when the selected background setting changes.
 */
package com.torlatra.animatedweather.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.graphic.standart.Renderable;
import com.torlatra.animatedweather.settings.ISettingListner;
import com.torlatra.animatedweather.settings.LocalDataMng;
import com.torlatra.animatedweather.settings.SettingsMng;
import com.torlatra.animatedweather.settings.values.IntValue;

public class BackgroundSprite extends Renderable implements ISettingListner {

	public static interface OnSwipListner
	{
		public void OnDownSwip();
		public void OnUpSwip();
		public void OnDxSwip(float position);
		public void OnClick();
		public void OnStopSwip();
	}

	public OnSwipListner listner = null;

	private Bitmap background;
	private float day_time = 0;
	private int width = 0;

	private Boolean click = false;
	private float x_click;
	private float y_click;

	public BackgroundSprite()
	{
		width = ResourceManager.getWidth();
		background = ResourceManager.getBitmap(LocalDataMng.getBackgroundID());

		SettingsMng.instance().registrListner(IntValue.SelectedBackground, this);
	}

	/**
	 * Offset is 0 at day_time 0 and the full overflow at 1. With a 1200-wide bitmap on a 320-wide
	 * screen, day_time 0.5 gives -440.
	 */
	public float getDislocation()
	{
		return -(background.getWidth() - width) * day_time;
	}

	public void updateSize(int width, int height)
	{
		this.width = width;
	}

	/**
	 * Clamped to 0..1 so the offset never runs past either edge of the bitmap.
	 */
	public void update(float time)
	{
		day_time = time;
		if (day_time > 1) day_time = 1;
		if (day_time < 0) day_time = 0;
	}

	@Override
	public void calculate(float timeDeltaSeconds) {
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(background, getDislocation(), canvas.getHeight() - background.getHeight(), null);
	}

	/**
	 * The background is the catch-all of the scene: it takes every press.
	 */
	@Override
	public Boolean onDown(float x, float y)
	{
		click = true;
		x_click = x;
		y_click = y;
		return true;
	}

	@Override
	public void onMove(float x, float y) {
		// Moving more than 20 px from the touch-down point turns the gesture into a drag, so no
		// click fires on release.
		if (Math.sqrt(Math.pow(x - x_click, 2) + Math.pow(y - y_click, 2)) > 20)
			click = false;
		// The drag is a share of the scrollable width: dragging left by the whole overflow moves
		// the time of day by 1.
		if (listner != null)
			listner.OnDxSwip((x_click - x) / (background.getWidth() - width));
	}

	@Override
	public void onUp(float x, float y) {
		if (listner != null)
		{
			// A vertical swipe counts only when horizontal drift stays under 60 px and vertical
			// travel exceeds 100 px.
			if (Math.abs(x - x_click) < 60)
			{
				if (y - y_click > 100)
					listner.OnDownSwip();
				if (y - y_click < -100)
					listner.OnUpSwip();
			}
			if (click)
				listner.OnClick();
			// Fires after any swipe or click callback.
			listner.OnStopSwip();
		}
		click = false;
	}

	@Override
	public void settingChange() {
		background = ResourceManager.getBitmap(LocalDataMng.getBackgroundID());
	}
}
