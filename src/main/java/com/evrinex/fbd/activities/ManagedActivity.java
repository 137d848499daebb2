/*
 * Base activity that keeps the app manager's current-activity pointer and the activity tracker in
 * step with the lifecycle. An activity is registered on create, made current again on each resume
 * and removed on destroy. Subclasses call onResumed themselves once their own resume work is done,
 * to report the resume to the tracker.
 */
package com.evrinex.fbd.activities;

import android.app.Activity;
import android.os.Bundle;

import com.evrinex.fbd.services.ActivityManager;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class ManagedActivity extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().setCurrentActivity(this);
		ActivityManager.getInstance().activityCreated(this);
	}
	
	@Override
	protected void onResume() {
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ManagedActivity.onResume:"+this.getClass().getName());
		super.onResume();
		// Set on every resume, so returning to an activity makes it current again even if another
		// activity took the pointer in the meantime.
		AppManager.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ManagedActivity.onPause:"+this.getClass().getName());
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ManagedActivity.onStop:"+this.getClass().getName());
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().activityDestroyed(this);
		super.onDestroy();
	}
	
	protected void onResumed() {
		// Not called by the platform. Subclasses must call it from onResume, or the tracker never
		// hears of the resume.
		ActivityManager.getInstance().activityResumed(this);
	}
}
