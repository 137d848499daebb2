/*
 * Renderer that forwards surface setup, resizing and drawing to static native methods, and records
 * the surface size so each frame renders at that size.
 */
package com.evrinex.fbd.graphics;

import android.opengl.GLSurfaceView;

import com.evrinex.fbd.services.PlatformServices;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FBDOffscreenRender implements GLSurfaceView.Renderer {

	private int m_pictW = 0;
	private int m_pictH = 0;

	static public native void nativeInit();
	static public native void nativeResize(int w, int h);
	static public native void nativeClearTextureManager();
	static public native void nativeRender(int w, int h);

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Renders at the size recorded by the last onSurfaceChanged, which is 0x0 if that has not
		// run yet.
		nativeRender(m_pictW, m_pictH);
	}

	public void requestInitializeGL() {
		nativeInit();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		m_pictW = width;
		m_pictH = height;
		gl.glViewport(0, 0, width, height);
		nativeResize(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		PlatformServices.GetInstance().GetGraphics().SetGL(gl);
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		// Native init runs after the GL object is registered with the graphics service, and the
		// texture manager is cleared after that.
		nativeInit();
		nativeClearTextureManager();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
}
