/*
 * Stand-in for the screen: a SurfaceHolder whose surface is a Bitmap of the given size. lockCanvas()
 * hands out a Canvas over a back bitmap, unlockCanvasAndPost() keeps what was drawn as the shown
 * frame, getBitmap() answers a copy of the last shown frame (null before the first). Callbacks are
 * stored and can be fired with fireCreated/fireChanged/fireDestroyed. Used by tests and the start.
 */
package com.torlatra.animatedweather.stubs;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class BitmapSurfaceHolder implements SurfaceHolder {
	private final List<Callback> callbacks = new ArrayList<Callback>();
	private int width;
	private int height;
	private int format = PixelFormat.OPAQUE;
	private Bitmap back;
	private Bitmap shown;
	private Canvas locked;
	private int frames = 0;

	public BitmapSurfaceHolder(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public synchronized Bitmap getBitmap() {
		return shown == null ? null : shown.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Number of frames posted so far. */
	public synchronized int getFrameCount() {
		return frames;
	}

	/** Waits until at least count frames are posted or timeoutMs passes; says whether they were. */
	public synchronized boolean waitForFrames(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (frames < count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return false;
			wait(left);
		}
		return true;
	}

	private synchronized List<Callback> getCallbacks() {
		return new ArrayList<Callback>(callbacks);
	}

	public void fireCreated() {
		for (Callback c : getCallbacks())
			c.surfaceCreated(this);
	}

	public void fireChanged() {
		for (Callback c : getCallbacks())
			c.surfaceChanged(this, format, width, height);
	}

	public void fireDestroyed() {
		for (Callback c : getCallbacks())
			c.surfaceDestroyed(this);
	}

	@Override
	public synchronized void addCallback(Callback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	@Override
	public synchronized void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public synchronized void setFixedSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public synchronized void setFormat(int format) {
		this.format = format;
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Canvas lockCanvas() {
		return lockCanvas(null);
	}

	@Override
	public synchronized Canvas lockCanvas(Rect dirty) {
		if (back == null || back.getWidth() != width || back.getHeight() != height)
			back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		locked = new Canvas(back);
		if (dirty != null)
			locked.clipRect(dirty);
		return locked;
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		if (canvas != locked || back == null)
			throw new IllegalArgumentException("canvas was not locked from this holder");
		locked = null;
		shown = back.copy(Bitmap.Config.ARGB_8888, false);
		frames++;
		notifyAll();
	}

	@Override
	public synchronized Rect getSurfaceFrame() {
		return new Rect(0, 0, width, height);
	}

	/** The screen has no real Surface. */
	@Override
	public Surface getSurface() {
		return null;
	}
}
