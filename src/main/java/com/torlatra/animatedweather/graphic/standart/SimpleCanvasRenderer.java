package com.torlatra.animatedweather.graphic.standart;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Draws the sprites in list order each frame, so later sprites paint over earlier ones.
 */
public class SimpleCanvasRenderer {

	private ArrayList<Renderable> mRenderables;

	/**
	 * The list is kept by reference, so later changes by the caller show up on the next frame.
	 */
	public void setRenderable(ArrayList<Renderable> renderables) {
		mRenderables = renderables;
	}

	/**
	 * Each sprite draws on a saved canvas state that is restored after it, so a rotation or clip
	 * one sprite leaves behind does not reach the next one.
	 */
	public void drawFrame(Canvas canvas) {
		if (mRenderables == null)
			return;
		for (int i = 0; i < mRenderables.size(); i++) {
			int count = canvas.save();
			mRenderables.get(i).draw(canvas);
			canvas.restoreToCount(count);
		}
	}
}
