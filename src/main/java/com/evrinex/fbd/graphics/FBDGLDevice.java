/*
 * Creates an offscreen OpenGL ES context on a pbuffer surface through EGL and hands its GL object
 * to the shared graphics service. It also turns raw pixel arrays into scaled bitmaps and encoded
 * PNG or JPEG bytes. MakeCurrent and Exit do nothing until Init succeeds, because both check the
 * EGL handle that only a successful Init stores.
 */
package com.evrinex.fbd.graphics;

import android.graphics.Bitmap;
import android.util.Log;

import com.evrinex.fbd.services.PlatformServices;

import java.io.ByteArrayOutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

// This class supports the OpenGL device interface
public class FBDGLDevice {
	private EGL10 m_egl = null;
	private EGLDisplay m_display = null;
	private EGLContext m_context = null;
	private EGLSurface m_surface = null;
	private GL10 m_gl = null;

	public boolean Init(int w, int h) {
		boolean result = false;
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			int[] version = new int[2];
			egl.eglInitialize(display, version);

			int[] configSpec = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] numConfig = new int[1];
			// Only one config slot is passed, so the first config EGL returns for 5-6-5 colour
			// with a 16-bit depth buffer is the one used.
			egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
			
			EGLConfig config = configs[0];
			EGLContext glc = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);

			// EGL_LARGEST_PBUFFER makes EGL return the largest surface it can allocate instead of
			// failing when the requested size is too big.
			int[] pbufferAttributes = {
			    EGL10.EGL_WIDTH, 10,
			    EGL10.EGL_HEIGHT, 10,
			    EGL10.EGL_LARGEST_PBUFFER, 1,
			    EGL10.EGL_NONE
			};
			EGLSurface surface = egl.eglCreatePbufferSurface(display, config, pbufferAttributes);

			egl.eglMakeCurrent(display, surface, surface, glc);

			EGLContext ctx = egl.eglGetCurrentContext();
			// Checks that the bind took effect; if it did not, every object created above is
			// released and Init returns false.
			if (ctx.equals(EGL10.EGL_NO_CONTEXT)) {
				result = false;
				Log.e("FBDGLDevice Init", "Init - eglGetCurrentContext == EGL10.EGL_NO_CONTEXT!");
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, glc);
				egl.eglTerminate(display);
			} else {
				result = true;
				Log.d("FBDGLDevice Init", "Init - eglGetCurrentContext != EGL10.EGL_NO_CONTEXT");

				m_egl = egl;
				m_display = display;
				m_context = glc;
				m_surface = surface;

				m_gl = (GL10) glc.getGL();
				PlatformServices.GetInstance().GetGraphics().SetGL(m_gl);
				Log.d("FBDGLDevice Init", "Init - Init OK");
			}
		} catch (Exception e) {
			// Any exception from the EGL calls lands here, and Init returns false without storing
			// any handles.
			Log.e("FBDGLDevice Init", "Init - Init ERROR");
		}

		return result;
	}
	
	public void MakeCurrent() {
		if (m_egl != null) {
			// Rebinds the stored context to the calling thread and registers its GL again, because
			// an EGL context is current per thread.
			m_egl.eglMakeCurrent(m_display, m_surface, m_surface, m_context);
			PlatformServices.GetInstance().GetGraphics().SetGL(m_gl);
		}
	}

	public void Exit() {
		if (m_egl != null) {
			// The context is unbound first so the surface and context are no longer current when
			// they are destroyed.
			m_egl.eglMakeCurrent(m_display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			m_egl.eglDestroySurface(m_display, m_surface);
			m_egl.eglDestroyContext(m_display, m_context);
			m_egl.eglTerminate(m_display);
		}
	}
	
	public static Bitmap Image(int[] rawData, int width, int height, int destWidth, int destHeight) {
		// rawData must hold at least width * height values, which are copied into the bitmap as
		// they are, with no channel reordering.
		Bitmap origImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		IntBuffer inBuff  = IntBuffer.wrap(rawData);
		origImage.copyPixelsFromBuffer(inBuff);
		
		// Filtered scaling runs only when a dimension differs, for example 200x100 to 100x50;
		// otherwise the unscaled bitmap is returned.
		if (width != destWidth || height != destHeight) {
			Bitmap scaled = Bitmap.createScaledBitmap(origImage, destWidth, destHeight, true);
			origImage = scaled;
		}
		return origImage;
	}
	
	public byte[] ConvertToImage(int[] rawData, int width, int height, int destWidth, int destHeight, int type) {
		byte[] result = null;
		Bitmap scaled = Image(rawData, width, height, destWidth, destHeight);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Types 0 and 1 give PNG and type 2 gives JPEG at quality 70; any other type writes
		// nothing, so an empty array is returned.
		if ((type == 1) || (type == 0)) {
			// PNG 
			scaled.compress(Bitmap.CompressFormat.PNG, 100, baos);
		}
		else if (type == 2){
				// JPG
				scaled.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		}
		result = baos.toByteArray();
		return result;
	}	
}
