package com.torlatra.animatedweather.graphic.standart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torlatra.animatedweather.Mover;
import com.torlatra.animatedweather.ResourceManager;

/**
 * A SurfaceView that draws the canvas scene on its own thread while its surface exists: each pass
 * runs the Mover, then the renderer's drawFrame on the locked canvas. The surface height is
 * reported to ResourceManager as the height of the animation area.
 */
public class CanvasSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Frames are spaced at least this far apart, as a screen refreshing at 60 Hz would pace them.
	 */
	private static final long FRAME_MS = 16;

	private SurfaceHolder mHolder = null;
	private SimpleCanvasRenderer mRenderer = null;
	private Mover mEvent = null;
	private DrawThread mThread = null;

	public CanvasSurfaceView(Context context) {
		super(context);
		setSurfaceHolder(getHolder());
	}

	/**
	 * Chooses the holder whose canvas the frames go to: the view's own, set by the constructor, or
	 * a stand-in screen that a host without a real surface hands in. Drawing starts on its
	 * surfaceCreated and stops on its surfaceDestroyed.
	 */
	public void setSurfaceHolder(SurfaceHolder holder) {
		if (mHolder != null)
			mHolder.removeCallback(this);
		mHolder = holder;
		mHolder.addCallback(this);
	}

	public void setRenderer(SimpleCanvasRenderer renderer) {
		mRenderer = renderer;
	}

	public synchronized void setEvent(Mover event) {
		mEvent = event;
	}

	/**
	 * Frames drawn after this show the sprites as they are, without moving them on.
	 */
	public synchronized void clearEvent() {
		mEvent = null;
	}

	/**
	 * Ends the drawing thread and waits for it, so no frame is drawn after this returns.
	 */
	public void stopDrawing() {
		DrawThread thread;
		synchronized (this) {
			thread = mThread;
			mThread = null;
		}
		if (thread == null)
			return;
		thread.running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		stopDrawing();
		DrawThread thread = new DrawThread(holder);
		synchronized (this) {
			mThread = thread;
		}
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		ResourceManager.setHeightOfAnimationArea(height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopDrawing();
	}

	private void doDraw(Canvas canvas) {
		Mover event;
		synchronized (this) {
			event = mEvent;
		}
		if (event != null)
			event.run();
		if (mRenderer != null)
			mRenderer.drawFrame(canvas);
	}

	private class DrawThread extends Thread {
		private final SurfaceHolder holder;
		volatile boolean running = true;

		DrawThread(SurfaceHolder holder) {
			this.holder = holder;
			setName("AnimatedWeatherCanvasThread");
		}

		@Override
		public void run() {
			while (running) {
				long start = System.currentTimeMillis();
				Canvas c = null;
				try {
					// As in the wallpaper's loop, a failed frame is printed and the next pass
					// tries again; a null canvas is never posted.
					c = holder.lockCanvas();
					synchronized (holder) {
						doDraw(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null)
						holder.unlockCanvasAndPost(c);
				}
				long rest = FRAME_MS - (System.currentTimeMillis() - start);
				if (rest > 0) {
					try {
						Thread.sleep(rest);
					} catch (InterruptedException e) {
						running = false;
					}
				}
			}
		}
	}
}
