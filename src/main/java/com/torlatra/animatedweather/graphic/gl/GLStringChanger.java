package com.torlatra.animatedweather.graphic.gl;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line of text that crossfades: update with a new text fades the old text out and the new one
 * in over the given milliseconds, then frees the old sprite. An unchanged text changes nothing,
 * so owners may call update every frame. x is the anchor the alignment reads, y the baseline.
 * update may run on the UI thread, so it only records the text; draw, on the GL thread, makes and
 * frees the sprites.
 */
public class GLStringChanger {
	private float _duration;
	private Paint _paint;
	private Paint.Align _align;
	private float _x;
	private float _y;

	private String _text = null;
	/** Sprite of _text, made on the next draw; null for an empty text. */
	private GLSprite _new = null;
	private GLSprite _old = null;
	/** Sprites whose fade is over, freed on the next draw. */
	private List<GLSprite> _dead = new ArrayList<GLSprite>();
	/** Milliseconds since the last change; the fade is over once it reaches the duration. */
	private float _time;

	public GLStringChanger(int duration, Paint paint, Paint.Align align, float x, float y) {
		_duration = duration;
		_paint = paint;
		_align = align;
		_x = x;
		_y = y;
		_time = duration;
	}

	/**
	 * A change during a running fade drops the text that was fading out; the text that was fading
	 * in becomes the old one. An empty text has no sprite, so the old text fades out alone.
	 */
	public synchronized void update(String text) {
		if (text == null ? _text == null : text.equals(_text)) {
			return;
		}
		if (_old != null) {
			_dead.add(_old);
		}
		_old = _new;
		_new = null;
		_text = text;
		_time = 0;
	}

	/**
	 * dt is in milliseconds, like every GL calculate.
	 */
	public synchronized void calculate(float dt) {
		if (_time < _duration) {
			_time = Math.min(_time + dt, _duration);
			if (_time >= _duration && _old != null) {
				_dead.add(_old);
				_old = null;
			}
		}
	}

	public synchronized void move(float x, float y) {
		_x = x;
		_y = y;
	}

	/**
	 * Sprites are made and freed here, on the GL thread. For example, 125 ms into a 500 ms fade
	 * the new text shows at alpha 0.25 and the old at 0.75.
	 */
	public synchronized void draw(GL10 gl) {
		for (GLSprite sprite : _dead) {
			GLSpriteFactory.destroySprite(sprite);
		}
		_dead.clear();
		if (_new == null && _text != null && _text.length() > 0) {
			_new = GLSpriteFactory.createStringSprite(_text, _paint);
		}
		float part = _duration > 0 ? _time / _duration : 1;
		drawSprite(gl, _old, 1 - part);
		drawSprite(gl, _new, part);
	}

	private void drawSprite(GL10 gl, GLSprite sprite, float alpha) {
		if (sprite == null || alpha <= 0) {
			return;
		}
		float left = _x;
		if (_align == Paint.Align.CENTER) {
			left -= sprite.getWidth() / 2;
		} else if (_align == Paint.Align.RIGHT) {
			left -= sprite.getWidth();
		}
		sprite.move(left, _y, 0);
		sprite.setAlpha(alpha);
		sprite.draw(gl);
	}
}
