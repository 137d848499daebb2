/*
 * Shows a full-screen trajectory graph built from native document data, with a progress overlay
 * stacked above it. onCreate hands the graph view to the progress view. onResume reports the
 * resume to the activity tracker through the base class.
 */
package com.evrinex.fbd.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrinex.fbd.View.FBDGraphView;
import com.evrinex.fbd.View.ProgressView;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.GraphData;
import com.evrinex.fbd.services.PlatformServices;

public class GraphActivity extends ManagedActivity {
	/**
	 * Both views are created in onCreate and stay null until then.
	 */
	FBDGraphView mGraphView = null;  
	ProgressView mProgressView = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GraphActivity.onCreate");
		super.onCreate(savedInstanceState);
	    // Must come after super.onCreate but before setContentView, because Android refuses window
	    // features requested once content has been set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		FrameLayout frameView = new FrameLayout(this);
		GraphData data = AppManager.getInstance().getDocumentInterop().nativeGetTrajectoryGraph(true,true);
		mGraphView = new FBDGraphView(frameView.getContext());
		mGraphView.Create(null);
		mGraphView.setGraphData(data);
		mGraphView.setVisibility(View.VISIBLE);
		frameView.addView(mGraphView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	    setContentView(frameView);
	    
	    // Added second to the same FrameLayout, so it draws over the graph at full size, and it is
	    // given the graph view it sits above.
	    mProgressView = new ProgressView(frameView.getContext());
	    mProgressView.setGraphView(mGraphView);
	    frameView.addView(mProgressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the activity tracker only after the platform resume has finished.
		super.onResumed();   
	}
}
