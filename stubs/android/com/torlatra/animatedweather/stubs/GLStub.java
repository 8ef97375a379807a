/*
 * Stand-in for the OpenGL ES 1.x interfaces (GL10, GL11, GL11Ext) for tests, where EGL does not
 * load. It draws nothing: it hands out texture names from glGenTextures, answers GL_NO_ERROR from
 * glGetError, and records what the scene asks of it: the live texture names, and for each draw
 * call the texture bound (0 while texturing is off) and the alpha of the current color. Every other
 * call, the forms of texture and draw calls the scene does not use among them, does nothing and
 * answers 0, false or "".
 */
package com.torlatra.animatedweather.stubs;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLStub implements GL10, GL11, GL11Ext {
	/** Each stub is one context, whose names start at 1. */
	private int nextName = 1;

	public final Set<Integer> liveTextures = new HashSet<Integer>();
	public final List<Integer> drawnTextures = new ArrayList<Integer>();
	public final List<Float> drawnAlphas = new ArrayList<Float>();
	private int bound = 0;
	private boolean textured = false;
	private float alpha = 1;

	private void recordDraw() {
		drawnTextures.add(textured ? bound : 0);
		drawnAlphas.add(alpha);
	}

	/**
	 * Unlike OpenGL ES, where names come from the driver, names here count up from 1 in this stub.
	 */
	public void glGenTextures(int n, int[] names, int offset) {
		for (int i = 0; i < n; i++) {
			names[offset + i] = nextName++;
			liveTextures.add(names[offset + i]);
		}
	}
	/**
	 * Fills nothing in this stub; in OpenGL ES this form writes the new names into the buffer like
	 * the array form.
	 */
	public void glGenTextures(int n, IntBuffer names) {}
	/**
	 * Deleting a bound texture here leaves bound at its name; in OpenGL ES the binding falls back
	 * to 0.
	 */
	public void glDeleteTextures(int n, int[] names, int offset) {
		for (int i = 0; i < n; i++) {
			liveTextures.remove(names[offset + i]);
		}
	}
	/**
	 * Deletes nothing and leaves liveTextures as it was, unlike OpenGL ES.
	 */
	public void glDeleteTextures(int n, IntBuffer names) {}
	/**
	 * True for any generated, undeleted name; OpenGL ES answers false until the name has been
	 * bound.
	 */
	public boolean glIsTexture(int name) { return liveTextures.contains(name); }
	/**
	 * The target is ignored, so one binding stands for every target, unlike OpenGL ES.
	 */
	public void glBindTexture(int target, int name) { bound = name; }
	public void glEnable(int cap) { if (cap == GL_TEXTURE_2D) textured = true; }
	public void glDisable(int cap) { if (cap == GL_TEXTURE_2D) textured = false; }
	public void glColor4f(float r, float g, float b, float a) { alpha = a; }
	public void glColor4x(int r, int g, int b, int a) { alpha = a / 65536f; }
	/**
	 * Always GL_NO_ERROR here; OpenGL ES reports and clears any recorded error.
	 */
	public int glGetError() { return GL_NO_ERROR; }
	public void glDrawArrays(int mode, int first, int count) { recordDraw(); }
	public void glDrawElements(int mode, int count, int type, Buffer indices) { recordDraw(); }
	/**
	 * Draws and records nothing, so draws from a bound element buffer are missing from
	 * drawnTextures and drawnAlphas.
	 */
	public void glDrawElements(int mode, int count, int type, int offset) {}
	public void glDrawTexfOES(float p0, float p1, float p2, float p3, float p4) { recordDraw(); }
	/**
	 * These other glDrawTex forms record nothing; only the float form above is counted as a draw.
	 */
	public void glDrawTexfvOES(float[] p0, int p1) {}
	public void glDrawTexfvOES(FloatBuffer p0) {}
	public void glDrawTexiOES(int p0, int p1, int p2, int p3, int p4) {}
	public void glDrawTexivOES(int[] p0, int p1) {}
	public void glDrawTexivOES(IntBuffer p0) {}
	public void glDrawTexsOES(short p0, short p1, short p2, short p3, short p4) {}
	public void glDrawTexsvOES(short[] p0, int p1) {}
	public void glDrawTexsvOES(ShortBuffer p0) {}
	public void glDrawTexxOES(int p0, int p1, int p2, int p3, int p4) {}
	public void glDrawTexxvOES(int[] p0, int p1) {}
	public void glDrawTexxvOES(IntBuffer p0) {}

	// The rest of GL10, GL11 and GL11Ext: no effect.
	public void glActiveTexture(int p0) {}
	public void glAlphaFunc(int p0, float p1) {}
	public void glAlphaFuncx(int p0, int p1) {}
	public void glBlendFunc(int p0, int p1) {}
	public void glClear(int p0) {}
	public void glClearColor(float p0, float p1, float p2, float p3) {}
	public void glClearColorx(int p0, int p1, int p2, int p3) {}
	public void glClearDepthf(float p0) {}
	public void glClearDepthx(int p0) {}
	public void glClearStencil(int p0) {}
	public void glClientActiveTexture(int p0) {}
	public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) {}
	public void glColorPointer(int p0, int p1, int p2, Buffer p3) {}
	public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) {}
	public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {}
	public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {}
	public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {}
	public void glCullFace(int p0) {}
	public void glDepthFunc(int p0) {}
	public void glDepthMask(boolean p0) {}
	public void glDepthRangef(float p0, float p1) {}
	public void glDepthRangex(int p0, int p1) {}
	public void glDisableClientState(int p0) {}
	public void glEnableClientState(int p0) {}
	public void glFinish() {}
	public void glFlush() {}
	public void glFogf(int p0, float p1) {}
	public void glFogfv(int p0, float[] p1, int p2) {}
	public void glFogfv(int p0, FloatBuffer p1) {}
	public void glFogx(int p0, int p1) {}
	public void glFogxv(int p0, int[] p1, int p2) {}
	public void glFogxv(int p0, IntBuffer p1) {}
	public void glFrontFace(int p0) {}
	public void glFrustumf(float p0, float p1, float p2, float p3, float p4, float p5) {}
	public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) {}
	/**
	 * Leaves the array unchanged; OpenGL ES writes the queried value into it.
	 */
	public void glGetIntegerv(int p0, int[] p1, int p2) {}
	public void glGetIntegerv(int p0, IntBuffer p1) {}
	/**
	 * Always empty here; OpenGL ES answers vendor, renderer, version or extension strings.
	 */
	public String glGetString(int p0) { return ""; }
	public void glHint(int p0, int p1) {}
	public void glLightModelf(int p0, float p1) {}
	public void glLightModelfv(int p0, float[] p1, int p2) {}
	public void glLightModelfv(int p0, FloatBuffer p1) {}
	public void glLightModelx(int p0, int p1) {}
	public void glLightModelxv(int p0, int[] p1, int p2) {}
	public void glLightModelxv(int p0, IntBuffer p1) {}
	public void glLightf(int p0, int p1, float p2) {}
	public void glLightfv(int p0, int p1, float[] p2, int p3) {}
	public void glLightfv(int p0, int p1, FloatBuffer p2) {}
	public void glLightx(int p0, int p1, int p2) {}
	public void glLightxv(int p0, int p1, int[] p2, int p3) {}
	public void glLightxv(int p0, int p1, IntBuffer p2) {}
	public void glLineWidth(float p0) {}
	public void glLineWidthx(int p0) {}
	public void glLoadIdentity() {}
	public void glLoadMatrixf(float[] p0, int p1) {}
	public void glLoadMatrixf(FloatBuffer p0) {}
	public void glLoadMatrixx(int[] p0, int p1) {}
	public void glLoadMatrixx(IntBuffer p0) {}
	public void glLogicOp(int p0) {}
	public void glMaterialf(int p0, int p1, float p2) {}
	public void glMaterialfv(int p0, int p1, float[] p2, int p3) {}
	public void glMaterialfv(int p0, int p1, FloatBuffer p2) {}
	public void glMaterialx(int p0, int p1, int p2) {}
	public void glMaterialxv(int p0, int p1, int[] p2, int p3) {}
	public void glMaterialxv(int p0, int p1, IntBuffer p2) {}
	public void glMatrixMode(int p0) {}
	public void glMultMatrixf(float[] p0, int p1) {}
	public void glMultMatrixf(FloatBuffer p0) {}
	public void glMultMatrixx(int[] p0, int p1) {}
	public void glMultMatrixx(IntBuffer p0) {}
	public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) {}
	public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) {}
	public void glNormal3f(float p0, float p1, float p2) {}
	public void glNormal3x(int p0, int p1, int p2) {}
	public void glNormalPointer(int p0, int p1, Buffer p2) {}
	public void glOrthof(float p0, float p1, float p2, float p3, float p4, float p5) {}
	public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) {}
	public void glPixelStorei(int p0, int p1) {}
	public void glPointSize(float p0) {}
	public void glPointSizex(int p0) {}
	public void glPolygonOffset(float p0, float p1) {}
	public void glPolygonOffsetx(int p0, int p1) {}
	public void glPopMatrix() {}
	public void glPushMatrix() {}
	/**
	 * Leaves the buffer unchanged; OpenGL ES writes the pixels into it.
	 */
	public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) {}
	public void glRotatef(float p0, float p1, float p2, float p3) {}
	public void glRotatex(int p0, int p1, int p2, int p3) {}
	public void glSampleCoverage(float p0, boolean p1) {}
	public void glSampleCoveragex(int p0, boolean p1) {}
	public void glScalef(float p0, float p1, float p2) {}
	public void glScalex(int p0, int p1, int p2) {}
	public void glScissor(int p0, int p1, int p2, int p3) {}
	public void glShadeModel(int p0) {}
	public void glStencilFunc(int p0, int p1, int p2) {}
	public void glStencilMask(int p0) {}
	public void glStencilOp(int p0, int p1, int p2) {}
	public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) {}
	public void glTexEnvf(int p0, int p1, float p2) {}
	public void glTexEnvfv(int p0, int p1, float[] p2, int p3) {}
	public void glTexEnvfv(int p0, int p1, FloatBuffer p2) {}
	public void glTexEnvx(int p0, int p1, int p2) {}
	public void glTexEnvxv(int p0, int p1, int[] p2, int p3) {}
	public void glTexEnvxv(int p0, int p1, IntBuffer p2) {}
	public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {}
	public void glTexParameterf(int p0, int p1, float p2) {}
	public void glTexParameterx(int p0, int p1, int p2) {}
	public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {}
	public void glTranslatef(float p0, float p1, float p2) {}
	public void glTranslatex(int p0, int p1, int p2) {}
	public void glVertexPointer(int p0, int p1, int p2, Buffer p3) {}
	public void glViewport(int p0, int p1, int p2, int p3) {}
	public void glGetPointerv(int p0, Buffer[] p1) {}
	public void glBindBuffer(int p0, int p1) {}
	public void glBufferData(int p0, int p1, Buffer p2, int p3) {}
	public void glBufferSubData(int p0, int p1, int p2, Buffer p3) {}
	public void glClipPlanef(int p0, float[] p1, int p2) {}
	public void glClipPlanef(int p0, FloatBuffer p1) {}
	public void glClipPlanex(int p0, int[] p1, int p2) {}
	public void glClipPlanex(int p0, IntBuffer p1) {}
	/**
	 * Leaves alpha as it was; in OpenGL ES this call sets the current color too.
	 */
	public void glColor4ub(byte p0, byte p1, byte p2, byte p3) {}
	public void glColorPointer(int p0, int p1, int p2, int p3) {}
	public void glDeleteBuffers(int p0, int[] p1, int p2) {}
	public void glDeleteBuffers(int p0, IntBuffer p1) {}
	/**
	 * Writes no names, unlike OpenGL ES.
	 */
	public void glGenBuffers(int p0, int[] p1, int p2) {}
	public void glGenBuffers(int p0, IntBuffer p1) {}
	public void glGetBooleanv(int p0, boolean[] p1, int p2) {}
	public void glGetBooleanv(int p0, IntBuffer p1) {}
	public void glGetBufferParameteriv(int p0, int p1, int[] p2, int p3) {}
	public void glGetBufferParameteriv(int p0, int p1, IntBuffer p2) {}
	public void glGetClipPlanef(int p0, float[] p1, int p2) {}
	public void glGetClipPlanef(int p0, FloatBuffer p1) {}
	public void glGetClipPlanex(int p0, int[] p1, int p2) {}
	public void glGetClipPlanex(int p0, IntBuffer p1) {}
	public void glGetFixedv(int p0, int[] p1, int p2) {}
	public void glGetFixedv(int p0, IntBuffer p1) {}
	public void glGetFloatv(int p0, float[] p1, int p2) {}
	public void glGetFloatv(int p0, FloatBuffer p1) {}
	public void glGetLightfv(int p0, int p1, float[] p2, int p3) {}
	public void glGetLightfv(int p0, int p1, FloatBuffer p2) {}
	public void glGetLightxv(int p0, int p1, int[] p2, int p3) {}
	public void glGetLightxv(int p0, int p1, IntBuffer p2) {}
	public void glGetMaterialfv(int p0, int p1, float[] p2, int p3) {}
	public void glGetMaterialfv(int p0, int p1, FloatBuffer p2) {}
	public void glGetMaterialxv(int p0, int p1, int[] p2, int p3) {}
	public void glGetMaterialxv(int p0, int p1, IntBuffer p2) {}
	public void glGetTexEnviv(int p0, int p1, int[] p2, int p3) {}
	public void glGetTexEnviv(int p0, int p1, IntBuffer p2) {}
	public void glGetTexEnvxv(int p0, int p1, int[] p2, int p3) {}
	public void glGetTexEnvxv(int p0, int p1, IntBuffer p2) {}
	public void glGetTexParameterfv(int p0, int p1, float[] p2, int p3) {}
	public void glGetTexParameterfv(int p0, int p1, FloatBuffer p2) {}
	public void glGetTexParameteriv(int p0, int p1, int[] p2, int p3) {}
	public void glGetTexParameteriv(int p0, int p1, IntBuffer p2) {}
	public void glGetTexParameterxv(int p0, int p1, int[] p2, int p3) {}
	public void glGetTexParameterxv(int p0, int p1, IntBuffer p2) {}
	public boolean glIsBuffer(int p0) { return false; }
	/**
	 * Always false, even after glEnable(GL_TEXTURE_2D); OpenGL ES reports the enabled state.
	 */
	public boolean glIsEnabled(int p0) { return false; }
	public void glNormalPointer(int p0, int p1, int p2) {}
	public void glPointParameterf(int p0, float p1) {}
	public void glPointParameterfv(int p0, float[] p1, int p2) {}
	public void glPointParameterfv(int p0, FloatBuffer p1) {}
	public void glPointParameterx(int p0, int p1) {}
	public void glPointParameterxv(int p0, int[] p1, int p2) {}
	public void glPointParameterxv(int p0, IntBuffer p1) {}
	public void glPointSizePointerOES(int p0, int p1, Buffer p2) {}
	public void glTexCoordPointer(int p0, int p1, int p2, int p3) {}
	public void glTexEnvi(int p0, int p1, int p2) {}
	public void glTexEnviv(int p0, int p1, int[] p2, int p3) {}
	public void glTexEnviv(int p0, int p1, IntBuffer p2) {}
	public void glTexParameterfv(int p0, int p1, float[] p2, int p3) {}
	public void glTexParameterfv(int p0, int p1, FloatBuffer p2) {}
	public void glTexParameteri(int p0, int p1, int p2) {}
	public void glTexParameteriv(int p0, int p1, int[] p2, int p3) {}
	public void glTexParameteriv(int p0, int p1, IntBuffer p2) {}
	public void glTexParameterxv(int p0, int p1, int[] p2, int p3) {}
	public void glTexParameterxv(int p0, int p1, IntBuffer p2) {}
	public void glVertexPointer(int p0, int p1, int p2, int p3) {}
	public void glCurrentPaletteMatrixOES(int p0) {}
	public void glLoadPaletteFromModelViewMatrixOES() {}
	public void glMatrixIndexPointerOES(int p0, int p1, int p2, Buffer p3) {}
	public void glMatrixIndexPointerOES(int p0, int p1, int p2, int p3) {}
	public void glWeightPointerOES(int p0, int p1, int p2, Buffer p3) {}
	public void glWeightPointerOES(int p0, int p1, int p2, int p3) {}
}
