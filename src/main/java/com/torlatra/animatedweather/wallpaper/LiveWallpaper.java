/*
 * The live wallpaper service. Its engine makes a LiveWallpaperPainting when the surface is created
 * and starts it; hiding pauses the painting and showing re-reads the settings and resumes it. Size,
 * page offset and touches are handed on to the painting; destroying the surface stops the thread
 * and waits for it to end.
 */
package com.torlatra.animatedweather.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class LiveWallpaper extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new PaintingEngine();
	}

	class PaintingEngine extends Engine
	{
		LiveWallpaperPainting painting;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
			painting = new LiveWallpaperPainting(holder, getApplicationContext());
			painting.start();
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			if (visible)
			{
				painting.update();
				painting.resumePainting();
			}
			else
				painting.pausePainting();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			painting.setSurfaceSize(width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels)
		{
			painting.doOffsetsChanged(xOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			super.onTouchEvent(event);
			painting.doTouchEvent(event);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			// The loop ends after its current pass; join waits for it so nothing draws on the
			// surface after it is gone.
			painting.stopPainting();
			boolean retry = true;
			while (retry)
			{
				try
				{
					painting.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
}
