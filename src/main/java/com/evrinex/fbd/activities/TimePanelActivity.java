/*
 * Shows a time panel full-screen and locked to sensor landscape. The panel view is created once in
 * onCreate and fills the frame used as content. A new intent sent to a running instance is
 * ignored. On stop, the app manager is asked to hide the time panel before the superclass stop
 * runs.
 */
package com.evrinex.fbd.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrinex.fbd.View.TimePanelView;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

/**
 * 
 * @class TimePanelActivity
 * 
 * @brief Brings up time panel on the screen.
 */
public class TimePanelActivity extends ManagedActivity {
	/**
	 * Package-private. Set once in onCreate.
	 */
	TimePanelView mTimePanelView = null;

	/**
	 * Initializes activity.
	 */	
	@Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
		PlatformServices.GetInstance().GetSystemServices()
				.FlurryLogEvent("TimePanelActivity.onCreate");
        super.onCreate(savedInstanceState);      

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Allows either landscape direction, chosen by the device sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		FrameLayout frameView = new FrameLayout(this);
		mTimePanelView = new TimePanelView(frameView.getContext());
		// Create is called before the view is added to the frame.
		mTimePanelView.Create();
		mTimePanelView.setVisibility(View.VISIBLE);
		frameView.addView(mTimePanelView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

    	setContentView(frameView);
    }

	/**
	 * Receives a new Intent when activity is already running.
	 */	
    @Override
	protected void onNewIntent(Intent intent) {}

	/**
	 * Opens activity.
	 */	
	@Override
	protected void onResume() {
		super.onResume();
		// Called after super.onResume, once resume handling is done.
		super.onResumed();
	}

	/**
	 * Hides the time panel.
	 */	
	@Override
	protected void onStop() {
		// The panel is hidden before the superclass stop runs.
		AppManager.getInstance().hideTimePanel();
		super.onStop();
	}
} // class
