/*
 * GL renderer callbacks. On surface creation it sets fixed-function state and hands the context
 * and GL handle to GLSpriteFactory. On resize it sets a pixel-unit orthographic projection. Each
 * frame it runs calculate and draw over the element list given to setSprites, and shutdown frees
 * all sprite textures through the factory.
 */
package com.torlatra.animatedweather.graphic.gl;

import android.content.Context;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class SimpleGLRenderer implements OpenGLSurfaceView.Renderer {
	
	private List<GLDrawElement> mDrawElements;
	/**
	 * Static, so the context from the most recently constructed renderer is the one passed to
	 * GLSpriteFactory.init.
	 */
	private static Context _mContext;
	

	public SimpleGLRenderer(Context context) {
		_mContext = context;
	}
	
	public void setSprites(List<GLDrawElement> elements) {
		mDrawElements = elements;
	}
	
	@Override
	public void drawFrame(GL10 gl) {
		if (mDrawElements != null) {
	        gl.glMatrixMode(GL10.GL_MODELVIEW);
	        // Elements draw between Grid.beginDrawing and endDrawing in list order; with depth
	        // testing disabled, later elements paint over earlier ones.
	        Grid.beginDrawing(gl, true, false);
	        
	        for (int i=0; i < mDrawElements.size(); i++) {
	            mDrawElements.get(i).draw(gl);
	        }	        
	      
	        Grid.endDrawing(gl);
		}
	}
	
	@Override
	public void calcFrame(float frameLap) {
		// Unlike drawFrame there is no null check, so setSprites must be called before the first
		// calcFrame.
		for (int i=0; i < mDrawElements.size(); i++) {
            mDrawElements.get(i).calculate(frameLap);
        }	
	}

	@Override
	public void sizeChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		//Set our projection matrix. This doesn't have to be done
		//each time we draw, but usually a new projection needs to be set when the viewport is resized.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// One unit equals one pixel, with the origin at the bottom-left and z allowed from -512 to
		// 512.
		gl.glOrthof(0, w, 0, h, -512f, 512f);
		
		   gl.glShadeModel(GL10.GL_FLAT);
	        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public void surfaceCreated(GL10 gl) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        GLSpriteFactory.init(_mContext, gl);
	}

	@Override
	public void shutdown(GL10 gl) {
		GLSpriteFactory.shutdown(gl);
	}

}
