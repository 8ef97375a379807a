/*
 * Textured quad sprite whose source is a bitmap, a text string or a raw image resource.
 * GLSpriteFactory fills its fields and uploads the source into a power-of-two texture. draw()
 * retries that upload until the sprite holds a texture name. The quad is a 2x2 Grid scaled so that
 * the real image area shows at the current display size, with the transparent padding outside it.
 * Color, alpha, rotation and position are plain fields applied at draw time.
 */
package com.torlatra.animatedweather.graphic.gl;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.torlatra.animatedweather.ResourceManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLSprite extends GLRenderable {	
	/**
	 * Sentinel values stored in mResourceId to mark text and bitmap sprites instead of a raw
	 * resource; comparisons with them unbox to int.
	 */
	protected static final Integer STRING_RES = Integer.MIN_VALUE;
	protected static final Integer BITMAP = Integer.MIN_VALUE + 1;

	protected int mTextureName;
	protected int mResourceId;
	protected Bitmap mBitmap;
	protected String mString;
	protected Paint mPaint;
	
	/**
	 * Set by the factory only after a positive texture name is assigned; draw() renders nothing
	 * until this is true and the name is nonzero.
	 */
	protected boolean textureIsLoaded;
	protected Grid mGrid;
	
	// realWidth & realHeight - source size of the image or text
	// width & height - power-of-two texture size
	// currentWidth & currentHeight - displayed size
	protected float realWidth;
	protected float realHeight;
	protected float currentWidth;
	protected float currentHeight;
	
	public GLSprite() {
		textureIsLoaded = false;
		mGrid = new Grid(2, 2);
		mBitmap = null;
		mString = null;
	}
	
	public String getString() {
		return mString;
	}
	
	/**
	 * Vertex positions scale the power-of-two size by current/real, so the real-content part of
	 * the texture spans exactly the new size. Example: a 100x50 image in a 128x64 texture resized
	 * to 200x100 gives a 256x128 quad whose image part covers 200x100. Texture t is 1 at the
	 * bottom vertices and 0 at the top, matching the factory placing content at the bitmap's
	 * bottom edge.
	 */
	public void resize(float newWidth, float newHeight) {
		currentHeight = newHeight;
		currentWidth  = newWidth;
		
		mGrid.set(0, 0, 0, 		  0, 			 0, 0.0f, 1.0f, null);
		mGrid.set(1, 0, width * currentWidth/realWidth, 0, 		 0, 1.0f, 1.0f, null);

		mGrid.set(0, 1, 0, 		  height * currentHeight/realHeight, 	 0, 0.0f, 0.0f, null);
		mGrid.set(1, 1, width * currentWidth/realWidth, height * currentHeight/realHeight, 0, 1.0f, 0.0f, null);
	}
	
	/**
	 * All four vertices are rewritten because each one depends on both current sizes.
	 */
	public void setHeight(float newValue) {
		currentHeight = newValue;
		
		mGrid.set(0, 0, 0, 		  0, 				0, 0.0f, 1.0f, null);
		mGrid.set(1, 0, width * currentWidth/realWidth, 0, 		0, 1.0f, 1.0f, null);
	
		mGrid.set(0, 1, 0, height * currentHeight/realHeight, 0, 0.0f, 0.0f, null);
		mGrid.set(1, 1, width * currentWidth/realWidth, height * currentHeight/realHeight, 0, 1.0f, 0.0f, null);
	}
	
	public void setWidth(float newValue) {
		currentWidth = newValue;

		mGrid.set(0, 0, 0,                            0, 			  0, 0.0f, 1.0f, null);
		mGrid.set(1, 0, width * currentWidth/realWidth, 0, 		  0, 1.0f, 1.0f, null);
		
		mGrid.set(0, 1, 0,                            height * currentHeight/realHeight, 		     0, 0.0f, 0.0f, null);
		mGrid.set(1, 1, width * currentWidth/realWidth, height * currentHeight/realHeight, 0, 1.0f, 0.0f, null);
	}

	public float getHeight() {
		return currentHeight;
	}
	
	public float getWidth() {
		return currentWidth;
	}
	
	public float getRealHeight() {
		return realHeight;
	}
	
	public float getRealWidth() {
		return realWidth;
	}
	
	/**
	 * Zero marks the GL texture as gone; it also recycles and drops any source bitmap held for
	 * upload.
	 */
	public void setTextureName(int name) {
		if (name == 0) {
			if (mBitmap != null) {
				mBitmap.recycle();
			}
			mBitmap = null;
		}
		mTextureName = name;
	}
	
	public int getTextureName() {
		return mTextureName;
	}
	
	public int getResourceId() {
		return mResourceId;
	}
	
	public Grid getGrid() {
		return mGrid;
	}

    private float rx;
    private float ry;
    private float rz;

    /**
     * Angles in degrees, applied in draw() as X, Y and Z rotations about the centre of the
     * displayed size.
     */
    public void rotate(float x, float y, float z) {
        rx = x;
        ry = y;
        rz = z;
    }

    /**
     * Tint and alpha default to opaque white; draw() multiplies the tint by alpha before use.
     */
    float r = 1.0f;
    float g = 1.0f;
    float b = 1.0f;
    float alpha = 1.0f;

    public void setColor(float _r, float _g, float _b) {
        r = _r;
        g = _g;
        b = _b;
    }

    public void setAlpha(float _a) {
        alpha = _a;
    }


    /**
     * Subtracting dy lowers a text sprite by its descent, so at natural size the text baseline
     * lands at _y instead of the bitmap's bottom edge.
     */
    public void move(float _x, float _y, float _z) {
        x = _x;
        y = _y - dy;
        z = _z;
    }

    /**
     * Descent below the baseline, set only for text sprites; stays 0 otherwise.
     */
    public float dy = 0;

    public void draw(GL10 gl) {
        // Retries the upload on every frame until a texture name is held; loadTexture itself does
        // nothing while the sprite has a positive name.
        if (textureIsLoaded == false || mTextureName == 0) {
            GLSpriteFactory.loadTexture(this);
        }

        // Check the texture is in memory.
        if (textureIsLoaded && mTextureName != 0) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName);

            if (mGrid == null) {
                // Draw the quick way
                ((GL11Ext) gl).glDrawTexfOES(x, y, z, width, height);
            }
            else {
                gl.glPushMatrix();
                // The identity replaces the caller's modelview so x, y, z are absolute projection
                // coordinates; the push and pop around it restore the caller's matrix.
                gl.glLoadIdentity();
                gl.glEnable(GL10.GL_BLEND);
                // ONE with ONE_MINUS_SRC_ALPHA blends premultiplied colors, so the tint is
                // multiplied by alpha and MODULATE then multiplies it with each texel; alpha 0.5
                // on white gives (0.5, 0.5, 0.5, 0.5).
                gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glColor4f(r * alpha, g * alpha, b * alpha, alpha);
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
                gl.glTranslatef(x, y, z);
                // To rotate about the centre, the matrix moves there, rotates and moves back; this
                // is skipped when all three angles are zero.
                if (rx != 0 ||  ry != 0 || rz != 0) {
                    gl.glTranslatef(currentWidth / 2, currentHeight / 2, 0);
                    gl.glRotatef(rx, 1, 0, 0);
                    gl.glRotatef(ry, 0, 1, 0);
                    gl.glRotatef(rz, 0, 0, 1);
                    gl.glTranslatef(-currentWidth / 2, -currentHeight / 2, 0);
                }
                mGrid.draw(gl, true);
                gl.glPopMatrix();
            }
        }
    }

    public void resetSize() {
        // On screens with density above 1.5, resource sprites are scaled by density/1.5, while
        // text and bitmap sprites keep their real size. Example: at density 3.0 a 100x40 resource
        // becomes 200x80.
        if (ResourceManager.getDensity() > 1.5f && (mResourceId != STRING_RES && mResourceId != BITMAP)) {
            resize(realWidth/(3.0f/2.0f) * ResourceManager.getDensity(), realHeight/(3.0f/2.0f) * ResourceManager.getDensity());
        } else {
            resize(realWidth, realHeight);
        }
    }
}
