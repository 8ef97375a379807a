package com.torlatra.animatedweather.graphic.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A grid of w x h vertices, each with a position and texture coordinates, drawn as two
 * triangles per cell. Vertex (i, j) is column i, row j. The scene turns hardware buffers off,
 * so the grid always draws from its arrays and has no buffer objects to make or free.
 */
public class Grid {
	private int mW;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoordBuffer;
	private CharBuffer mIndexBuffer;
	private int mIndexCount;

	public Grid(int w, int h) {
		mW = w;
		int size = w * h;
		mVertexBuffer = floatBuffer(size * 3);
		mTexCoordBuffer = floatBuffer(size * 2);

		// Two triangles per cell: (i,j) (i+1,j) (i,j+1) and (i+1,j) (i+1,j+1) (i,j+1).
		mIndexCount = (w - 1) * (h - 1) * 6;
		mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asCharBuffer();
		for (int j = 0; j < h - 1; j++) {
			for (int i = 0; i < w - 1; i++) {
				char a = (char) (j * w + i);
				char b = (char) (j * w + i + 1);
				char c = (char) ((j + 1) * w + i);
				char d = (char) ((j + 1) * w + i + 1);
				mIndexBuffer.put(a).put(b).put(c);
				mIndexBuffer.put(b).put(d).put(c);
			}
		}
		mIndexBuffer.position(0);
	}

	private static FloatBuffer floatBuffer(int count) {
		// 4 bytes per float, direct and in native order so GL can read it.
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * color is always null: the grid has no color array.
	 */
	public void set(int i, int j, float x, float y, float z, float u, float v, float[] color) {
		int index = j * mW + i;
		mVertexBuffer.put(index * 3, x);
		mVertexBuffer.put(index * 3 + 1, y);
		mVertexBuffer.put(index * 3 + 2, z);
		mTexCoordBuffer.put(index * 2, u);
		mTexCoordBuffer.put(index * 2 + 1, v);
	}

	/**
	 * Client states are enabled once per frame by beginDrawing; each draw only points at its own
	 * arrays.
	 */
	public void draw(GL10 gl, boolean useTexture) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		if (useTexture) {
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
		}
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
	}

	public boolean usingHardwareBuffers() {
		return false;
	}

	public void invalidateHardwareBuffers() {
	}

	public void releaseHardwareBuffers(GL10 gl) {
	}

	public void generateHardwareBuffers(GL10 gl) {
	}

	/**
	 * Enables the client arrays every grid draw uses; useTexture also turns on texturing.
	 */
	public static void beginDrawing(GL10 gl, boolean useTexture, boolean useColor) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		if (useTexture) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		} else {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (useColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		} else {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	public static void endDrawing(GL10 gl) {
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
