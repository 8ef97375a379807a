/*
 * Static registry that creates GLSprites from text, bitmaps or raw resources, uploads each one
 * into a GL texture padded to a power-of-two size, and frees them again. init() must supply a
 * context and GL handle first; the renderer calls it when the surface is created. Until then
 * loadTexture does nothing and sprites retry from draw(). The texture list is shared by all
 * methods and guarded by synchronizing on it. shutdown() deletes every texture, zeroes the
 * sprites' names and empties the registry.
 */
package com.torlatra.animatedweather.graphic.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;

import com.torlatra.animatedweather.WeatherApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLSpriteFactory {
	
	/**
	 * When true, each sprite's Grid also gets hardware buffers; they are invalidated in init and
	 * released in shutdown or destroySprite.
	 */
	private static boolean _mUseHardwareBuffers = false;
	private static Context _mContext = null;
	private static GL10 _mGL = null;
	
	/**
	 * Every sprite created here is registered; createResourceSprite also searches it to reuse a
	 * sprite by resource id.
	 */
	private static List<GLSprite> textures = new ArrayList<GLSprite>(); 
	/**
	 * Scratch arrays reused by every loadBitmap call rather than allocated each time.
	 */
	private static int[] mTextureNameWorkspace = new int[1];
	private static int[] mCropWorkspace = new int[4];
	
	
	/**
	 * Texture name from the latest accepted upload; loadTexture does not assign a name equal to
	 * it, and shutdown and destroySprite reset it to -1.
	 */
	static int lastTextureId = -1;
	
	private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    
    /**
     * Stores the context and GL handle for later uploads, then loads any registered sprite that
     * has no positive texture name yet.
     */
    public static void init(Context ctx, GL10 gl) {
		_mContext = ctx;
		_mGL = gl;
		
		// With hardware buffers on, each registered grid's buffers are invalidated before textures
		// are loaded for this GL handle.
		if (_mUseHardwareBuffers) {
			GLSpriteFactory.invalidateHardwareBuffers();
		}
		
		loadTextures();
	}
	
	public static int[] getConfigSpec() {
        // EGL attribute list asking for a zero-size depth buffer, terminated by EGL_NONE.
        int configSpec[] = {
           EGL10.EGL_DEPTH_SIZE, 0,
           EGL10.EGL_NONE
        };

        return configSpec;
    }
    
    
    public static void setHardwareBuffersMode(boolean useHrdBuf) {
    	_mUseHardwareBuffers = useHrdBuf;
    }
    
    public static void invalidateHardwareBuffers() {
    	synchronized (textures) {
	    	for (GLSprite cur : textures) {
	    		cur.getGrid().invalidateHardwareBuffers();
	    	}
    	}
    }
    
    public static void addTexture(GLSprite renderable) {
		synchronized (textures){
			textures.add(renderable);
		}
    }
	
	// here we free all textures from GPU memory and change GLRenderables textureName's to ZERO/INVALID
	public static void shutdown(GL10 gl) {
		try {
			int lastFreedResource = -1;
			int textureToDelete[] = new int[1];
			synchronized (textures) {
				for (GLSprite cur : textures) {	
		            int resId = cur.getResourceId();
		            // lastFreedResource is never updated, so this check only skips a sprite whose
		            // resource id is -1.
		            if(resId != lastFreedResource) {
		                textureToDelete[0] = cur.getTextureName();
		                gl.glDeleteTextures(1, textureToDelete, 0);
		                // A zero name also recycles the sprite's source bitmap and makes its
		                // draw() call loadTexture again.
		                cur.setTextureName(0);
		            }
		            if (_mUseHardwareBuffers) {
		            	cur.getGrid().releaseHardwareBuffers(gl);
		            }
				}
			}
		}catch (Exception e) {
			// Errors are printed and swallowed; the finally block still empties the registry and
			// resets lastTextureId, so a later context starts with no registered sprites.
			e.printStackTrace();
		}finally {
	    	synchronized (textures) {
	    		textures.clear();
	    	}
	    	lastTextureId = -1;
		}
	}
	
	public static void loadTexture(GLSprite sprite) {
		// Does nothing when the sprite already has a positive name, or before init has supplied a
		// context and GL handle.
		if (sprite.mTextureName <= 0) {
			if (_mContext != null && _mGL != null) {
				int textureId = loadBitmap(_mContext, _mGL, sprite);
				// A failed upload returns 0, which is stored in lastTextureId but not assigned, so
				// the sprite stays unloaded and draw() tries again.
				if (textureId != lastTextureId) {
					lastTextureId = textureId;
					if (lastTextureId > 0) {
						sprite.setTextureName(lastTextureId);
						if (_mUseHardwareBuffers) {
							Grid currentGrid = sprite.getGrid();
							if (!currentGrid.usingHardwareBuffers()) {
								currentGrid.generateHardwareBuffers(_mGL);
							}
						}
						sprite.textureIsLoaded = true;
					}
				}
			}
		}
	}
	
	public static void loadTextures() {
		synchronized (textures) {
			for (GLSprite sprite : textures) {
				loadTexture(sprite);
			}
		}
	}
	
	public static GLSprite createStringSprite(String str, Paint paint) {
		GLSprite sprite = new GLSprite();
		
		sprite.mResourceId = GLSprite.STRING_RES;
		sprite.mString = str;
		sprite.mPaint = paint;
		
		Rect temp_rect = new Rect();
		paint.getTextBounds(str,0,str.length(), temp_rect);
		// Text bounds are measured from the baseline, and bottom is the descent below it. Example:
		// top -20 and bottom 5 give dy 5 and realHeight 25 + 5 = 30, which getCloserSize pads to a
		// 32-pixel texture height.
		sprite.dy = temp_rect.bottom;
		sprite.realWidth = temp_rect.width();
		sprite.realHeight = temp_rect.height() + sprite.dy;
		
		// Sizes are clamped to zero; getCloserSize still turns zero into a 1-pixel texture size.
		if (sprite.realWidth < 0) sprite.realWidth = 0;
		if (sprite.realHeight < 0) sprite.realHeight = 0;
		
		sprite.currentHeight = sprite.realHeight;
		sprite.currentWidth = sprite.realWidth;
		
		sprite.width = GLSpriteFactory.getCloserSize(sprite.realWidth);
		sprite.height = GLSpriteFactory.getCloserSize(sprite.realHeight);
		
		
		// Size and grid are set before the sprite is registered and uploaded; if init has not run
		// yet, the first draw() loads it instead.
		sprite.resetSize();
		addTexture(sprite);
		loadTexture(sprite);
		return sprite;
	}
	
	public static GLSprite createBitmapSprite(Bitmap bitmap) {
		GLSprite sprite = new GLSprite();
		
		sprite.mResourceId = GLSprite.BITMAP;
		// The caller's bitmap is kept by reference for upload and is recycled once the sprite's
		// texture name is set to 0.
		sprite.mBitmap = bitmap;
		sprite.realWidth = bitmap.getWidth();
		sprite.realHeight = bitmap.getHeight();
		sprite.currentHeight = sprite.realHeight;
		sprite.currentWidth = sprite.realWidth;
		sprite.width = GLSpriteFactory.getCloserSize(sprite.realWidth);
		sprite.height = GLSpriteFactory.getCloserSize(sprite.realHeight);
		sprite.resetSize();
		addTexture(sprite);
		loadTexture(sprite);
		return sprite;
	}
	
	public static GLSprite createResourceSprite(int resourceId) {
		GLSprite sprite;
		
		// An existing sprite with the same resource id is returned, so every caller shares one
		// sprite along with its position, color and size.
		synchronized (textures) {
			for (GLSprite cur : textures) {
				if (cur.mResourceId == resourceId) {
					return cur;
				}
			}
		}
		
		sprite = new GLSprite();
		
		sprite.mResourceId = resourceId;
		// Decoded here only to read its dimensions; loadBitmap opens and decodes the resource
		// again for the upload.
		InputStream is = WeatherApplication.getAppContext().getResources().openRawResource(resourceId);
		Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // Ignore.
            }
        }
        
		sprite.realWidth = bmp.getWidth();
		sprite.realHeight = bmp.getHeight();
		sprite.currentHeight = sprite.realHeight;
		sprite.currentWidth = sprite.realWidth;
		sprite.width = GLSpriteFactory.getCloserSize(sprite.realWidth);
		sprite.height = GLSpriteFactory.getCloserSize(sprite.realHeight);
		sprite.resetSize();
		addTexture(sprite);
		loadTexture(sprite);
		return sprite;
	}
	
	public static void destroySprite(GLSprite sprite) {
		// Texture deletion and buffer release need the stored GL handle; the sprite leaves the
		// registry either way.
		if (_mGL != null) {
	        int lastFreedResource = -1;
        	int textureToDelete[] = new int[1];
            int resId = sprite.getResourceId();
            if (resId != lastFreedResource){
                textureToDelete[0] = sprite.getTextureName();
                _mGL.glDeleteTextures(1, textureToDelete, 0);
                sprite.setTextureName(0);
                // Resetting lets the next upload be accepted even if GL hands out the freed name
                // again.
                lastTextureId = -1;
            }
            if (_mUseHardwareBuffers) {
            	sprite.getGrid().releaseHardwareBuffers(_mGL);
            }
		}

		synchronized (textures) {
			textures.remove(sprite);
		}
	}
	
	/** Load a texture into the GL
     * 
     * @param sprite - The sprite whose bitmap, string or resource is uploaded
     * 
     * @return - The GL  texture ID, This must be set in Sprite.setTextureName()
     */
	private static int loadBitmap(Context mContext, GL10 mGL, GLSprite sprite) {        
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        
        int resourceId = sprite.getResourceId();

        int textureName = -1;
        if (mContext != null && mGL != null) {
        	
            mGL.glGenTextures(1, mTextureNameWorkspace, 0);
            
            textureName = mTextureNameWorkspace[0];
            mGL.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
            // New textures will receive these filters
            mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            // Clamp texture coordinates to the edge
            mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // Set the environment
            mGL.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            
            Bitmap originalBitmap = null;
            Bitmap bmp = null;
            
            // Each of the three branches draws its content into a transparent ARGB bitmap padded
            // to a power-of-two size, anchored at the bottom-left to match GLSprite's texture
            // coordinates. Example: a 100x50 bitmap goes into a 128x64 bitmap at y offset 14.
            if (resourceId == GLSprite.BITMAP.intValue()) {
	            bmp = Bitmap.createBitmap(GLSpriteFactory.getCloserSize(sprite.realWidth).intValue(), GLSpriteFactory.getCloserSize(sprite.realHeight).intValue(), Bitmap.Config.ARGB_8888);
	            Canvas c = new Canvas(bmp); // need for allowing out of bound
	            c.drawBitmap(sprite.mBitmap, 0, bmp.getHeight() - sprite.realHeight, null);
            } else if (resourceId == GLSprite.STRING_RES.intValue()) {
                bmp = Bitmap.createBitmap((int)sprite.width, (int)sprite.height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp); // need for allowing out of bound
                // The baseline sits dy pixels above the bottom, so descenders stay inside the
                // bitmap.
                c.drawText(sprite.mString, 0, ((int)sprite.height - sprite.dy), sprite.mPaint);
            } else {
	            InputStream is = mContext.getResources().openRawResource(resourceId);
	            try {
	                // Decoded as RGB_565, which has no alpha, then copied into the ARGB_8888
	                // bitmap so the padding stays transparent.
	                originalBitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
	                bmp = Bitmap.createBitmap(GLSpriteFactory.getCloserSize((float) originalBitmap.getWidth()).intValue(), GLSpriteFactory.getCloserSize((float) originalBitmap.getHeight()).intValue(), Bitmap.Config.ARGB_8888);
	                Canvas c = new Canvas(bmp); // need for allowing out of bound
	                c.drawBitmap(originalBitmap, 0, bmp.getHeight() - originalBitmap.getHeight(), null);
	                originalBitmap.recycle();
	            } finally {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    // Ignore.
	                }
	            }
            }
            
            // GL keeps its own copy of the pixels once this upload returns, which is why the
            // bitmap can be recycled a few lines below.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
            
            // Crop rectangle (left, bottom, width, height) read by glDrawTexfOES; starting at the
            // bitmap height with a negative height flips the image vertically.
            mCropWorkspace[0] = 0;
            mCropWorkspace[1] = bmp.getHeight();
            mCropWorkspace[2] = bmp.getWidth();
            mCropWorkspace[3] = -bmp.getHeight();
            
            bmp.recycle();
            
            ((GL11) mGL).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCropWorkspace, 0);
            
            // Any GL error during setup deletes the new name and returns 0, which loadTexture
            // treats as not loaded.
            int error = mGL.glGetError();
            if (error != GL10.GL_NO_ERROR) {
                Log.e("AnimatdeWeather", "Texture Load Error: " + error);
                mGL.glDeleteTextures(1, mTextureNameWorkspace, 0);
                textureName = 0;
            }
            
        }
        // -1 when the context or GL handle is missing, otherwise the new texture name, or 0 after
        // an error.
        return textureName;
	}
		

	// smallest power of two not less than value
	public static Integer getCloserSize (Float value) {
		int result = 1;
		// Example: 100 doubles through 1, 2, ..., 64 to 128 and returns 128; exactly 64 returns
		// 64; zero or negative input returns 1.
		while (result < value) {
			result *= 2;
		}
		return result;
	}
}
