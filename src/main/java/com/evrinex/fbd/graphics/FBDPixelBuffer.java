package com.evrinex.fbd.graphics;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Offscreen RGBA8888 pbuffer whose GL context is bound to the thread that created it. The renderer
 * can be run and read back only from that thread, checked by thread name.
 */
public class FBDPixelBuffer 
{		
	static final boolean LIST_CONFIGS = false;
	static final String TAG = "FBDPixelBuffer";
	
	int m_width  = 0;
	int m_height = 0;
	
	String mThreadOwner;
	
	GLSurfaceView.Renderer m_render = null;
	
	Bitmap       m_bitmap  = null;
	
	EGL10        m_egl          = null;
	EGLDisplay   m_eglDisplay   = null;
	EGLConfig[]  m_eglConfigs   = null;
	EGLConfig    m_eglConfig    = null;
	EGLContext   m_eglContext   = null;
	EGLSurface   m_eglSurface   = null;
	
	GL10 m_gl = null;	
	
	/**
	 * Create a new Bitmap pixel buffer using the specified width and height.
	 * 
	 * @param width the width of the pixel buffer (ie: the Bitmap's width).
	 * @param height the height of the pixel buffer (ie: the Bitmap's height).
	 */
	public FBDPixelBuffer(int width, int height)
	{
		m_width  = width;
		m_height = height;
		
		int[] version          = new int[2];
		// The pbuffer has the same size as the bitmap it produces.
		int[] attribList = {
		        EGL10.EGL_WIDTH, m_width,
		        EGL10.EGL_HEIGHT, m_height,
		        EGL10.EGL_NONE
		};
		
		/**
		 * Initialize and setup EGL
		 */
		m_egl = (EGL10) EGLContext.getEGL();
		
        m_eglDisplay      = m_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        m_egl.eglInitialize(m_eglDisplay, version);
        
        m_eglConfig       = chooseConfig(); // Choosing a config is a little more complicated
        m_eglContext      = m_egl.eglCreateContext(m_eglDisplay, m_eglConfig, EGL10.EGL_NO_CONTEXT, null);
        m_eglSurface      = m_egl.eglCreatePbufferSurface(m_eglDisplay, m_eglConfig, attribList);

        m_egl.eglMakeCurrent(m_eglDisplay, m_eglSurface, m_eglSurface, m_eglContext);
        
        m_gl              = (GL10) m_eglContext.getGL();        
        // The owner is identified by thread name, so another thread with the same name passes the
        // checks.
        mThreadOwner      = Thread.currentThread().getName();
        
	}
	public void setRenderer(GLSurfaceView.Renderer renderer) {
        m_render = renderer;
        
 		// From another thread the renderer is still stored, but its surface callbacks are not
 		// called.
 		if(!Thread.currentThread().getName().equals(mThreadOwner)) {
			Log.e(TAG, "setRenderer: This thread does not own the OpenGL context.");
			return;
		}
        
        // Same order as GLSurfaceView: created, then changed with the full buffer size before any
        // frame.
        m_render.onSurfaceCreated(m_gl, m_eglConfig);
        m_render.onSurfaceChanged(m_gl, m_width, m_height);	
	}

	/**
	 * Renders a frame to the pixel buffer. Must be called from the thread that created the buffer.
	 * 
	 * @return the Bitmap holding the pixel buffer data.
	 */
	public Bitmap getBitmap() {
		if(m_render == null) {
			Log.e(TAG, "getBitmap: Renderer was not set.");
			return null;
		}
		
		if(!Thread.currentThread().getName().equals(mThreadOwner)) {
			Log.e(TAG, "getBitmap: This thread does not own the OpenGL context.");
			return null;
		}
		
		// Each call draws a new frame and allocates a new Bitmap.
		m_render.onDrawFrame(m_gl);
		convertToBitmap();
		
		return m_bitmap;
	}
	
	public void destroy() {
		m_egl.eglMakeCurrent(m_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        m_egl.eglDestroyContext(m_eglDisplay, m_eglContext);
        m_egl.eglDestroySurface(m_eglDisplay, m_eglSurface);
        m_egl.eglTerminate(m_eglDisplay);
		
	}
	
	
	/**
	 * No depth or stencil is requested. The first call only counts matches, the second fetches
	 * them all.
	 */
	private EGLConfig chooseConfig() {
		int[] attribList = {
			EGL10.EGL_DEPTH_SIZE, 0,
	        EGL10.EGL_STENCIL_SIZE, 0,
	        EGL10.EGL_RED_SIZE, 8,
	        EGL10.EGL_GREEN_SIZE, 8,
	        EGL10.EGL_BLUE_SIZE, 8,
	        EGL10.EGL_ALPHA_SIZE, 8,
	        EGL10.EGL_NONE
	    };
		
		int[] numConfig = new int[1];
		m_egl.eglChooseConfig(m_eglDisplay, attribList, null, 0, numConfig);
		
		int configSize = numConfig[0];
		m_eglConfigs = new EGLConfig[configSize];
		m_egl.eglChooseConfig(m_eglDisplay, attribList, m_eglConfigs, configSize, numConfig);
		
		return m_eglConfigs[0]; // Best match is probably the first configuration
		
	}
	
	private void convertToBitmap() {
		// Each buffer holds width*height ints, e.g. 200x100 gives 20,000.
		IntBuffer ib  = IntBuffer.allocate(m_width * m_height);
		IntBuffer ibt = IntBuffer.allocate(m_width * m_height);
		m_gl.glReadPixels(0, 0, m_width, m_height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		
		// Flip the image vertically, since OpenGL rows start at the bottom.
        for (int i = 0; i < m_height; i++) 
        {  
                for (int j = 0; j < m_width; j++) 
                {  
                        // Row i moves to row height-1-i; with height 100, row 0 becomes row 99.
                        ibt.put((m_height - i - 1) * m_width + j, ib.get(i * m_width + j));  
                }  
        }  
		
		m_bitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
		m_bitmap.copyPixelsFromBuffer(ibt);
	}
}
