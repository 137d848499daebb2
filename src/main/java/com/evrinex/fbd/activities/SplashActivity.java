package com.evrinex.fbd.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrinex.fbd.core.FBDHelp;
import com.evrinex.fbd.core.FBDRecovery;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;

/**
 * @class SplashActivity
 * 
 * @brief Shows splash screen at start up.
 * 
 * Also takes care of document recovery when needed.
 * 
 */
public class SplashActivity extends ManagedActivity {
	private ImageView mSplashView = null;

	/**
	 * Initializes activity.
	 */	
	@Override
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// init view
		mSplashView = new ImageView(this);
		// show splash screen
		Configuration config = getResources().getConfiguration();
		// The image follows the current orientation. onConfigurationChanged swaps it when an
		// orientation change is delivered here.
		showSplashScreen(config.orientation);
		setContentView(mSplashView);
		// fire event for document recovery
		FBDRecovery.getInstance().OnFindDocToRecovery();
		// add delay to hide splash screen.
		new Handler().postDelayed(new Runnable() {
			// Runs after 4000 ms. On first run the samples are copied and the version check is
			// called with true, its result ignored. On other runs samples are copied only when the
			// version differs.
			public void run() {
				// update gallery the first time is run after install or update
				if (FBDPreference.getInstance().getFirstTimeRun(
						FBDPreference.key_first_time_run_copy_samples, true)) {
					Log.d("FBDLOG", "OpenFile - Copy samples.");
					//The app gallery is created and filled with samples
			        PlatformServices.GetInstance().GetFiles().CopySampleFiles();
			        // disable auto open, otherwise must close help to continue 
			        // => poor user experience 
			        AppManager.getInstance().updateGalleryInfo("", false);
			        // the new version is set up: the gallery resets the promotion only once
			        FBDPreference.getInstance().getAppVersionDiffers(true);
				} else if (FBDPreference.getInstance().getAppVersionDiffers(true)) {
					Log.d("FBDLOG", "OpenFile - Copy samples.");
			        PlatformServices.GetInstance().GetFiles().CopySampleFiles();
			        // disable auto open, otherwise must close help to continue => poor user experience 					        	
			        AppManager.getInstance().updateGalleryInfo("", false);
				}
				// OpenWebPage help if needed as the last operation
				if (FBDPreference.getInstance().getFirstTimeRun(
						FBDPreference.key_first_time_run_getting_started, true)) {
					// Help is opened last, after the gallery update, and the splash finishes right
					// after.
					Log.d("FBDLOG", "OpenFile - Getting started.");
					FBDHelp.showHelpTopic(FBDHelp.HelpTopic.Help_FirstTimeRun);
				}
				(SplashActivity.this).finish();
			}
		}, 4000);
	}

	/**
	 * Shows splash screen.
	 */	
	public void showSplashScreen(int orientation) {
		mSplashView.setImageResource(getSplashImage(orientation));
		mSplashView.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches the splash image to match the new orientation.
	 */	
	public void switchSplashScreen(Configuration newConfig) {
		mSplashView.setImageResource(getSplashImage(newConfig.orientation));
	}

	/**
	 * Returns resource id of active splash image.
	 */	
	private int getSplashImage(int orientation) {
		// Any orientation other than landscape, including undefined, gets the portrait image.
		return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
				R.drawable.splash_landscape : R.drawable.splash_portrait ;
	}

	/**
	 * Handles hardware device changes during execution. 
	 */	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switchSplashScreen(newConfig);
	}
} // class
