package com.torlatra.animatedweather.graphic.gl;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torlatra.animatedweather.ResourceManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * SurfaceView that runs the renderer on its own EGL thread while the surface exists: the thread
 * makes a context with GLSpriteFactory.getConfigSpec(), calls surfaceCreated and sizeChanged,
 * then calcFrame and drawFrame each frame, and shutdown before the context goes.
 */
public class OpenGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * calcFrame receives the milliseconds since the previous frame.
	 */
	public interface Renderer {
		void surfaceCreated(GL10 gl);
		void sizeChanged(GL10 gl, int width, int height);
		void calcFrame(float frameLap);
		void drawFrame(GL10 gl);
		void shutdown(GL10 gl);
	}

	private Renderer _renderer;
	private GLThread _thread;

	public OpenGLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setRenderer(Renderer renderer) {
		_renderer = renderer;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		_thread = new GLThread(holder);
		_thread.start();
	}

	/**
	 * The scene's sprites read the surface height through ResourceManager.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		ResourceManager.setHeightOfAnimationArea(h);
		_thread.setSize(w, h);
	}

	/**
	 * Waits for the thread, so nothing draws on the surface once this returns.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		_thread.requestExit();
		try {
			_thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		_thread = null;
	}

	private class GLThread extends Thread {
		private SurfaceHolder _holder;
		private boolean _done = false;
		private boolean _sizeChanged = false;
		private int _width = 0;
		private int _height = 0;

		GLThread(SurfaceHolder holder) {
			_holder = holder;
		}

		synchronized void setSize(int w, int h) {
			_width = w;
			_height = h;
			_sizeChanged = true;
			notifyAll();
		}

		synchronized void requestExit() {
			_done = true;
			notifyAll();
		}

		@Override
		public void run() {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig[] configs = new EGLConfig[1];
			egl.eglChooseConfig(display, GLSpriteFactory.getConfigSpec(), configs, 1, new int[1]);
			EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
			EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], _holder, null);
			egl.eglMakeCurrent(display, surface, surface, context);
			GL10 gl = (GL10) context.getGL();

			_renderer.surfaceCreated(gl);
			long last = SystemClock.uptimeMillis();
			while (true) {
				int w = 0;
				int h = 0;
				synchronized (this) {
					// Nothing is drawn before the surface has told its size.
					while (!_done && _width == 0) {
						try {
							wait();
						} catch (InterruptedException e) {
							_done = true;
						}
					}
					if (_done) {
						break;
					}
					if (_sizeChanged) {
						w = _width;
						h = _height;
						_sizeChanged = false;
					}
				}
				if (w > 0) {
					_renderer.sizeChanged(gl, w, h);
				}
				long now = SystemClock.uptimeMillis();
				_renderer.calcFrame(now - last);
				last = now;
				_renderer.drawFrame(gl);
				egl.eglSwapBuffers(display, surface);
			}

			// Textures are freed while the context is still current.
			_renderer.shutdown(gl);
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			egl.eglDestroyContext(display, context);
			egl.eglTerminate(display);
		}
	}
}
