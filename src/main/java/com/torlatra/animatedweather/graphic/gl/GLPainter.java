/*
 * Draws one solid, alpha-blended rectangle. It copies the four corners into a direct buffer and
 * renders them as a triangle strip. Texturing is off for the draw and switched back on afterwards.
 */
package com.torlatra.animatedweather.graphic.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLPainter {

	public static void drawRect(GL10 gl, float left, float top, float right, float bottom,  float  r, float g, float b, float  alpha) {
		float[]	coords_array = {
				left,  bottom, 0.0f,
				left,  top,    0.0f,
				right, bottom, 0.0f,
				right, top,    0.0f
		};
		
		// GL reads vertex data from a direct, native-order buffer; at 4 bytes per float, the 12
		// coordinates take 48 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(coords_array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb_coords_array = bb.asFloatBuffer();

        fb_coords_array.put(coords_array);
        fb_coords_array.position(0);
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glColor4f(r, g, b, alpha);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb_coords_array);
		// Twelve floats divided by three components give four vertices, which the strip turns into
		// two triangles.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, coords_array.length/3);

		// Texturing state is restored for later textured draws, while blending, the blend
		// function, the vertex array and the color set above stay as this method left them.
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
