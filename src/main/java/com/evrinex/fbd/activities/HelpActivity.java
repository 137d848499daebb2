/*
 * Hosts the help screens. onCreate makes this activity the help host and opens the first-run topic
 * in an empty full-screen frame. Views added to that frame are switched with ShowView, so only the
 * latest one is visible. Each tutorial method starts a video activity through the app manager,
 * with an address chosen by app variant. Back is held until the getting-started view shows its
 * done button, and analytics sessions are opened in onStart and closed in onStop.
 */
package com.evrinex.fbd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrinex.fbd.View.FBDGettingStartedView;
import com.evrinex.fbd.View.FBDVideoView;
import com.evrinex.fbd.core.FBDHelp;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class HelpActivity extends ManagedActivity {
	private FrameLayout m_frameView = null;
	private FBDGettingStartedView m_gettingStartedFirstTimeView = null;

	/**
	 * View last made visible by ShowView. It is null until the first call, and onResume checks it
	 * for a video to restart.
	 */
	private View m_activeView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("HelpActivity.onCreate");
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);	    
	     
	    m_frameView = new FrameLayout(this); 
	    setContentView(m_frameView); 
	    
	   	FBDHelp.getInstance().SetHost(this);
	   	// Help is hosted by this activity before the first-run topic is requested, so the topic
	   	// switch runs against this activity rather than an earlier host.
	   	FBDHelp.getInstance().SwitchHelpTopic(FBDHelp.FIRST_RUN, null);
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        
        // Playback restarts only when cast yields a non-null video view and that view reports
        // WasInGooglePlay. In every other case nothing plays on resume.
        FBDVideoView activeVideo = FBDVideoView.cast(m_activeView);
        if(activeVideo != null && activeVideo.WasInGooglePlay())
            activeVideo.Play();
		
        // Called last, so the activity tracker hears of the resume only after any video has been
        // restarted.
        super.onResumed();
    }
	
	public void ShowGettingStartedFirstTimeRun() {
		m_gettingStartedFirstTimeView = new FBDGettingStartedView(m_frameView.getContext());
		m_gettingStartedFirstTimeView.create(this);
		m_frameView.addView(m_gettingStartedFirstTimeView); 
	
		ShowView(m_gettingStartedFirstTimeView); 
	}
	
	public void ShowHowVideoView() 	{
		// Each of the four tutorial methods builds the same intent for VideoActivity and differs
		// only in the address stored under EXTRA_URI. The app manager, not this activity, starts
		// it.
		Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), VideoActivity.class);
		if (PlatformServices.GetInstance().IsForceEffectApp()) {
			intent.putExtra(VideoActivity.EXTRA_URI, "http://www.vendor.example/forceeffect_howto_android");
		} else {
			intent.putExtra(VideoActivity.EXTRA_URI, "http://www.vendor.example/forceeffect_motion_howto_android");
		}
		AppManager.getInstance().showVideoTutorials(intent);
	}	
	
	public void ShowFbdVideoView()	{
		Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), VideoActivity.class);
		if (PlatformServices.GetInstance().IsForceEffectApp()) {
			intent.putExtra(VideoActivity.EXTRA_URI, "http://www.vendor.example/forceeffect_FBD_android");
		} else {
			intent.putExtra(VideoActivity.EXTRA_URI, "http://www.vendor.example/forceeffect_motion_userinterface_android");
		}
		AppManager.getInstance().showVideoTutorials(intent);
	}

	
	public void ShowUiVideoView()	{
		Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), VideoActivity.class);
		if (PlatformServices.GetInstance().IsForceEffectApp()) {
			intent.putExtra(VideoActivity.EXTRA_URI, "http://www.vendor.example/forceeffect_userinterface_android");
		} else {
			intent.putExtra(VideoActivity.EXTRA_URI, "http://www.vendor.example/forceeffect_motion_userinterface2_android");
		}
		AppManager.getInstance().showVideoTutorials(intent);
	}

	public void ShowWhyVideoView()	{
		Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), VideoActivity.class);
		if (PlatformServices.GetInstance().IsForceEffectApp()) {
			intent.putExtra(VideoActivity.EXTRA_URI, "http://www.vendor.example/forceeffect_whyandwhen_android");
		} else {
			intent.putExtra(VideoActivity.EXTRA_URI, "http://www.vendor.example/forceeffect_motion_whyandwhen_android");
		}
		AppManager.getInstance().showVideoTutorials(intent);
	}	
	
	public void ShowView(View v) {
		// The previous view is made INVISIBLE, not removed, so it keeps its place in the frame and
		// a later call can show it again.
		if(m_activeView != null)
			m_activeView.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
		m_activeView = v;
	}

	@Override
	public void onBackPressed()
	{
	    // While the getting-started view exists, back does nothing until that view's done button
	    // is visible. Then the activity finishes and the online tutorials topic opens. Without
	    // that view, back behaves normally.
	    if(m_gettingStartedFirstTimeView != null) {
	    	View done = m_gettingStartedFirstTimeView.findViewById(R.id.gs_btdone);
	    	if(done.getVisibility() == View.VISIBLE) {
	    		super.onBackPressed();
	    		FBDHelp.showHelpTopic(FBDHelp.HelpTopic.Help_OnlineTutorials);
	    	}
	    } else {
	    	super.onBackPressed();
	    }
	}	

	@Override
	public void onStart(){
		// The session starts before super.onStart and ends before super.onStop, so it brackets the
		// time the activity is visible.
		PlatformServices.GetInstance().GetSystemServices().FluryConditionalStartSession(this);
	    super.onStart();
	}

	@Override
	public void onStop(){
		PlatformServices.GetInstance().GetSystemServices().FlurryEndSession(this);
	    super.onStop();
	}	
}
