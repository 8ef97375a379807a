package com.torlatra.animatedweather.graphic.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A grid of w x h vertices, each with a position and texture coordinates, drawn as two
 * triangles per cell. Vertex (i, j) is column i, row j. With hardware buffers the
 * arrays are copied into GL11 vertex buffer objects, and copied again after a set.
 */
public class Grid {
	private int mW;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoordBuffer;
	private CharBuffer mIndexBuffer;
	private int mIndexCount;

	private int mVertBufferIndex = 0;
	private int mTexBufferIndex = 0;
	private int mIndexBufferIndex = 0;
	private boolean mBuffersDirty = false;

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
		mBuffersDirty = true;
	}

	/**
	 * Client states are enabled once per frame by beginDrawing; each draw only points at its own
	 * arrays.
	 */
	public void draw(GL10 gl, boolean useTexture) {
		if (!usingHardwareBuffers()) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
			if (useTexture) {
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
			}
			gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		} else {
			GL11 gl11 = (GL11) gl;
			if (mBuffersDirty) {
				uploadArrays(gl11);
			}
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);
			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			if (useTexture) {
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTexBufferIndex);
				gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
			}
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferIndex);
			gl11.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
	}

	public boolean usingHardwareBuffers() {
		return mVertBufferIndex != 0;
	}

	/**
	 * The buffer names belong to a context that is gone, so they are forgotten without deleting.
	 */
	public void invalidateHardwareBuffers() {
		mVertBufferIndex = 0;
		mTexBufferIndex = 0;
		mIndexBufferIndex = 0;
	}

	public void releaseHardwareBuffers(GL10 gl) {
		if (usingHardwareBuffers() && gl instanceof GL11) {
			int[] buffers = { mVertBufferIndex, mTexBufferIndex, mIndexBufferIndex };
			((GL11) gl).glDeleteBuffers(3, buffers, 0);
		}
		invalidateHardwareBuffers();
	}

	/**
	 * Only GL11 has buffer objects; on GL10 the grid keeps drawing from its arrays.
	 */
	public void generateHardwareBuffers(GL10 gl) {
		if (!usingHardwareBuffers() && gl instanceof GL11) {
			GL11 gl11 = (GL11) gl;
			int[] buffers = new int[3];
			gl11.glGenBuffers(3, buffers, 0);
			mVertBufferIndex = buffers[0];
			mTexBufferIndex = buffers[1];
			mIndexBufferIndex = buffers[2];
			uploadArrays(gl11);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferIndex);
			gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexCount * 2, mIndexBuffer, GL11.GL_STATIC_DRAW);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
	}

	private void uploadArrays(GL11 gl11) {
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mVertexBuffer.capacity() * 4, mVertexBuffer, GL11.GL_DYNAMIC_DRAW);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTexBufferIndex);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mTexCoordBuffer.capacity() * 4, mTexCoordBuffer, GL11.GL_DYNAMIC_DRAW);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		mBuffersDirty = false;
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
