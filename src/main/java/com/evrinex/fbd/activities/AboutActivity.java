/*
 * Shows the about screen full screen with no title bar. A new FBDAboutView, built from a new
 * FBDAbout, fills a FrameLayout that becomes the content view. Creation is reported through the
 * platform system services first, and the other lifecycle overrides only chain to ManagedActivity.
 */
package com.evrinex.fbd.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.evrinex.fbd.View.FBDAboutView;
import com.evrinex.fbd.core.FBDAbout;
import com.evrinex.fbd.services.PlatformServices;

public class AboutActivity  extends ManagedActivity {
	
	private FBDAboutView 		m_aboutView = null;
	private FrameLayout 		m_frameView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("AboutActivity.onCreate");
    	
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which Android otherwise rejects
        // with a runtime exception, so this stays ahead of the content setup below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        m_frameView = new FrameLayout(this);
        
        m_aboutView =  new FBDAboutView(m_frameView.getContext());
        m_aboutView.Create(this, new FBDAbout());
		m_aboutView.setVisibility(View.VISIBLE);
		m_frameView.addView(m_aboutView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setContentView(m_frameView);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    protected void onResume(){
        super.onResume(); 
        // Runs ManagedActivity's own onResumed hook after the standard resume.
        super.onResumed();
    }
}
