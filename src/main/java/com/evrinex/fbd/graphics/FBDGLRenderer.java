/*
 * Draws the GL surface view by delegating to the native renderer. Surface creation sets GL state
 * and initialises the renderer. A size change updates the viewport and notifies the sketch view,
 * and each frame is cleared and then rendered while the application lock is held.
 */
package com.evrinex.fbd.graphics;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// This class is the View interface for GLSurfaceView
public class FBDGLRenderer implements GLSurfaceView.Renderer {
	private GraphicsRenderer m_GraphicsRenderer = new GraphicsRenderer();

	public void onDrawFrame(GL10 gl) {
		// Touch handling takes the same lock, so input cannot change shared state while a frame is
		// rendering.
		AppManager.getInstance().Lock();
		try {
			long time1 = System.currentTimeMillis();
			
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);	
			m_GraphicsRenderer.render();
			
			long time2 = System.currentTimeMillis();
			String milis = String.format("Render time:%d ms", (time2 - time1));
			Log.d("Render", milis);
		}
		finally {
			AppManager.getInstance().Unlock();
		}
	}
		
	public void requestResizeGL(int width, int height) {
		m_GraphicsRenderer.resize(width, height);
	}
	
	public void requestInitializeGL(int width, int height) {
		// Resize runs straight after init so the native side has the current dimensions; both
		// calls run on the calling thread.
		m_GraphicsRenderer.init();
		m_GraphicsRenderer.resize(width, height);
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		m_GraphicsRenderer.resize(width, height);
		SketchEditView seView = AppManager.getInstance().getSketchEditView();
		if (seView != null) {
			seView.OnOpenGlResize();
		}
	}
    
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		PlatformServices.GetInstance().GetGraphics().SetGL(gl);
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);	
		
		m_GraphicsRenderer.init();
		m_GraphicsRenderer.clearTextManager();
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);		
	}		
}
