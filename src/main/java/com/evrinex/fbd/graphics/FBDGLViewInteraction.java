/*
 * Turns touch events on the GL view into sketch commands. Double taps and long presses go through
 * a gesture detector. Other one-finger events become touch start, move and end, and two-finger
 * events become pinch zoom and pan around the fingers' midpoint. Every handler holds the
 * application lock while it runs, and a second finger ends any one-finger stroke before zooming
 * starts.
 */
package com.evrinex.fbd.graphics;

import android.app.Activity;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.activities.SketchEditActivity;
import com.evrinex.fbd.core.SketchEditHandler;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class FBDGLViewInteraction {
	private GestureDetector m_GD = null;
	private GLSurfaceView m_glView = null;
	/**
	 * Finger spacing at the start of a pinch; each move divides the new spacing by it to get the
	 * zoom scale.
	 */
	private double m_oldDist = 0.0;
	private double m_newDist = 0.0;


	/**
	 * True from a one-finger down until its up or until a second finger arrives; moves and ups are
	 * ignored while it is false.
	 */
	private boolean m_singleTouchEnabled =false;
private Point m_LastPoint;

	private boolean mbMotionSample = false;

	
    public FBDGLViewInteraction(GLSurfaceView glview) {
        m_glView = glview;
        m_GD = new GestureDetector(new TapListener());
        m_GD.setIsLongpressEnabled(true);       
        m_LastPoint = new Point();
        String docPath = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();
        // Read once at construction, so it reflects the document that was open when this helper
        // was created.
        mbMotionSample  = PlatformServices.GetInstance().GetFiles().IsMotionSampleInFE(docPath);
    }

	public boolean process(MotionEvent event) {
		Log.d("FBDLOG", "processEvent");
		
		AppManager.getInstance().Lock();
		try {
			// Touch input is ignored for motion samples
			if( mbMotionSample )
				return true;
			
			// Events the gesture detector consumes stop here; the rest are handled by pointer
			// count, and three or more pointers are ignored.
			if (!m_GD.onTouchEvent(event)) {
				int action = event.getAction();
				int pointCount = event.getPointerCount();

				if (pointCount == 1) {
					Point p = new Point();
					p.x = (int) event.getX();
					p.y = (int) event.getY();
					processTouchEvent(p, action);					
				} else if (pointCount == 2) {
					Point[] points = { new Point(), new Point() };
					
					points[0].x = (int) event.getX(0);
					points[0].y = (int) event.getY(0);
					
					points[1].x = (int) event.getX(1);
					points[1].y = (int) event.getY(1);
										
					processMultiTouchEvent(points, pointCount, action);
				}
			}
		}
		finally {
			AppManager.getInstance().Unlock();
		}

		// Always returns true so the view keeps receiving the rest of the gesture.
		return true;
	}

	private boolean processTouchEvent(Point point, int action) {
		long x = point.x;
		long y = point.y;
		
		SketchEditView parent = (SketchEditView) m_glView.getParent();
		if(parent != null)
			parent.Handler().setLastTouchLocation((int)x, (int)y);
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			m_singleTouchEnabled = true;
			m_LastPoint.set(point.x, point.y);
			AppManager.getInstance().getCommandManager().TouchStart(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (m_singleTouchEnabled) {
				
				boolean bMultiselect = AppManager.getInstance().getDocumentInterop().IsMultiSelection();
				
				SketchEditHandler seh = SketchEditHandler.instance();
				boolean bActiveMenu = seh.hasActiveMenu();
				
				// TouchEnd is skipped only when a multi-selection exists and a menu is active at
				// the same time.
				if (!bMultiselect || !bActiveMenu)
					AppManager.getInstance().getCommandManager().TouchEnd(x, y);
				
				m_singleTouchEnabled = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_singleTouchEnabled) {
				
				// A move to the same pixel as the last one sent is filtered out.
				if (!m_LastPoint.equals(point)) {
					m_LastPoint.set(point.x, point.y);
					AppManager.getInstance().getCommandManager().TouchMove(x, y);
				}
			}
			break;		
		}

		return true;
	}

	private boolean processMultiTouchEvent(Point[] points, int pointcount, int action) {
		// A second finger ends the one-finger stroke at the first pointer's position before
		// zooming starts.
		if (m_singleTouchEnabled) {			 
			AppManager.getInstance().getCommandManager().TouchEnd(points[0].x, points[0].y);
			m_singleTouchEnabled = false;
		}

		if (action == MotionEvent.ACTION_DOWN ||
				action == MotionEvent.ACTION_POINTER_2_DOWN ||
				action == MotionEvent.ACTION_POINTER_DOWN) {

			m_oldDist = spacing(points[0].x, points[0].y, points[1].x, points[1].y);
			Point m = midPoint(points[0].x, points[0].y, points[1].x, points[1].y);
			// The first contact sends scale 1.0 with 0 as the second argument, and moves send 1.
			AppManager.getInstance().getCommandManager().TouchZoomPan(1.0, 0, m.x, m.y);
		} else if (action == MotionEvent.ACTION_POINTER_2_UP ||
				action == MotionEvent.ACTION_POINTER_UP ||
				action == MotionEvent.ACTION_UP) {
			// nothing to do when a finger is lifted
		} else if (action == MotionEvent.ACTION_MOVE) {

			m_newDist = spacing(points[0].x, points[0].y, points[1].x, points[1].y);
			// For example, fingers at (0,0) and (30,40) start 50 apart; moving them to (0,0) and
			// (60,80) makes them 100 apart, so the scale is 2.0 around midpoint (30,40).
			double scaleFactor = m_newDist / m_oldDist;
			Point m = midPoint(points[0].x, points[0].y, points[1].x, points[1].y);
			AppManager.getInstance().getCommandManager().TouchZoomPan(scaleFactor, 1, m.x, m.y);
			m_glView.requestRender();
		} 

		return true;
	}
	
	private double spacing(double x1, double y1, double x2, double y2) {
		double x = x1 - x2;
		double y = y1 - y2;
		return Math.sqrt(x * x + y * y);
	}

	private Point midPoint(double x1, double y1, double x2, double y2) {
		Point pt = new Point();
		// The int cast truncates toward zero, so x values 1 and 2 give a midpoint x of 1.
		pt.x = (int) ((x1 + x2) / 2);
		pt.y = (int) ((y1 + y2) / 2);
		return pt;
	}
	
	private void processDoubleClick(Point point) {
		AppManager.getInstance().getCommandManager().TouchDoubleTap(point.x, point.y);
	}

	private void processLongPress(Point point) {
		AppManager.getInstance().getCommandManager().LongPress(point.x, point.y);
	}	

	private class TapListener extends GestureDetector.SimpleOnGestureListener {
		public void onLongPress(MotionEvent e) {
			// Long presses act only while the sketch editing activity is the current activity.
			Activity activity = AppManager.getInstance().getCurrentActivity();
			
			if (activity instanceof SketchEditActivity) {
				Point p = new Point();
				p.x = (int) e.getX();
				p.y = (int) e.getY();
				
				try {
					AppManager.getInstance().Lock();
					processLongPress(p);
				}
				finally {
					AppManager.getInstance().Unlock();
				}
			}
		}
		
		public boolean onDoubleTap(MotionEvent e) {
			Point p = new Point();
			p.x = (int) e.getX();
			p.y = (int) e.getY();
			
			try {
				AppManager.getInstance().Lock();
				processDoubleClick(p);
			}
			finally {
				AppManager.getInstance().Unlock();
			}
			
			return true;
		}
	}
	
	/**
	 * Queues the task on the GL view's render thread instead of running it on the caller's thread.
	 */
	public void scheduleOnRenderThread(Runnable evt) {
		m_glView.queueEvent(evt);
	}
	
}
