/*
 * Hosts the GL rendering surface: it registers itself with AppManager, forwards touches to its
 * interaction helper and redraws only when asked.
 */
package com.evrinex.fbd.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class FBDGLSurfaceView extends GLSurfaceView {
	private FBDGLRenderer mRenderer = null;
	private FBDGLViewInteraction mInteraction = null;

	public FBDGLSurfaceView(Context context) {
		super(context);
		AppManager.getInstance().setGLSurfaceView(this);
		mInteraction = new FBDGLViewInteraction(this);
		AppManager.getInstance().setCurrentContext(context);
		
		mRenderer = new FBDGLRenderer();
		// setRenderer must come before setRenderMode, which needs the render thread that
		// setRenderer starts; in WHEN_DIRTY mode a frame is drawn only after requestRender.
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public void requestResizeGL() {
		mRenderer.requestResizeGL(this.getWidth(), this.getHeight());
	}

	
	public void requestInitializeGL() {
		mRenderer.requestInitializeGL(this.getWidth(), this.getHeight());
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return mInteraction.process(event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void requestRender() {
		// Redraw requests are dropped while the document is being left.
		if (!PlatformServices.GetInstance().GetUINotifications().GetLeavingDoc())
			super.requestRender();
	}
}
