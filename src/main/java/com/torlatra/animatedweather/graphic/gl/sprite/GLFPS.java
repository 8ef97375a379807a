/*
 * Measures frames per second and shows the result as a red text sprite centred in the animation
 * area that spins about its vertical axis. calculate updates the frame count and the rotation on
 * every frame, and draw only renders the sprite.
 */
package com.torlatra.animatedweather.graphic.gl.sprite;

import android.graphics.Paint;

import com.torlatra.animatedweather.ResourceManager;
import com.torlatra.animatedweather.graphic.gl.GLDrawElement;
import com.torlatra.animatedweather.graphic.gl.GLSprite;
import com.torlatra.animatedweather.graphic.gl.GLSpriteFactory;

import javax.microedition.khronos.opengles.GL10;

public class GLFPS extends GLDrawElement {

	float angle = 0.0f;
	float speed = .1f;

	private float time = 0.0f;
	private float fps = 0.0f;
	int count = 0;
	Paint textPaint = new Paint();
	GLSprite text;

	public GLFPS() {
		textPaint.setTextSize(36);
		textPaint.setColor(0xFFFF0000);
		textPaint.setAlpha(200);
		textPaint.setAntiAlias(true);
        text = GLSpriteFactory.createStringSprite("0 fps", textPaint);
		text.move((ResourceManager.getWidth() - text.getWidth()) / 2, ResourceManager.getHeightOfAnimationArea()/2, 0);
	}

	public void calculate(float deltaTime) {
		time += deltaTime;
		++count;
		// Averages over windows longer than 3000, e.g. 180 calls over 3000.5 give about 60 fps,
		// then the window restarts.
		if(time > 3000) {
			fps = count / (time / 1000);
			time = 0;
			count = 0;
		}
		angle += speed * deltaTime;
		// Each time the angle passes 90 it wraps back by 180, and the old sprite is destroyed
		// before a new one with the current fps text is created and re-centred.
		if (angle > 90) {
			angle-=180;
			GLSpriteFactory.destroySprite(text);
			text = GLSpriteFactory.createStringSprite(Float.toString(fps) + " fps", textPaint);
			text.move((ResourceManager.getWidth() - text.getWidth()) / 2, ResourceManager.getHeightOfAnimationArea()/2, 0);
		}
		text.rotate(0, angle, 0);
	}

	public void draw(GL10 gl) {

		text.draw(gl);
	}

}
