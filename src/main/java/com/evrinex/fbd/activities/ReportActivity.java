/*
 * Displays the generated report in a full-screen, zoomable WebView that a LoadReportTask fills. If
 * the model has no trajectory and the app is not ForceEffect, it shows a warning. An export popup
 * is anchored to the clicked view. Links ending in .avi are routed to VideoActivity in motion mode
 * instead of being loaded in the page. A picture hide-and-restore path depends on a low-memory
 * flag, which onCreate sets to false.
 */
package com.evrinex.fbd.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrinex.fbd.View.ExportView;
import com.evrinex.fbd.View.LoadReportTask;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class ReportActivity extends ManagedActivity {

	/**
	 * mbBackgroundHidden becomes true only when the low-memory path hides the picture, and
	 * mbMovieValid keeps the movie state so onDestroy can restore it.
	 */
	private boolean mbLowMemorydevice = false;
	private boolean mbBackgroundHidden = false;
	private boolean mbMovieValid = false;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ReportActivity.onCreate");
		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so the title and fullscreen
		// flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.report);

		WebView report_view = (WebView) findViewById(R.id.report_webview);
		// Without the web view, onCreate returns before starting the loader, registering as
		// current activity or showing the warning.
		if (report_view == null) {
			Log.e("FBDLOG", "ReportActivity.onCreate.report view not found");
			return;
		}
		report_view.getSettings().setBuiltInZoomControls(true);
		report_view.getSettings().setSupportZoom(true);
		report_view.getSettings().setUseWideViewPort(true);
		report_view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		WebViewClient reportViewClient = new MyWebViewClient();
		report_view.setWebViewClient(reportViewClient);
		
		report_view.getSettings().setAllowFileAccess(true);
		
		mbLowMemorydevice = false;
		// Movie validity is read before any picture hiding, so the value restored later is the one
		// from before the hide.
		mbMovieValid = AppManager.getInstance().getDocumentInterop().IsMovieValid();
		if (mbLowMemorydevice
				&& AppManager.getInstance().getDocumentInterop()
						.IsBackgroundActive()) {
			AppManager.getInstance().getCommandManager().HidePictureCmd();
			mbBackgroundHidden = true;
			AppManager.getInstance().getDocumentInterop().MovieIsValid(mbMovieValid);
		}
		
		//create a separate thread and load data
		LoadReportTask reportLoader = new LoadReportTask(report_view,
				mbLowMemorydevice);
		reportLoader.execute();
		
		AppManager.getInstance().setCurrentActivity(this);
			
		// Only warn outside ForceEffect and only if the model has no trajectory to display.
		if(! PlatformServices.GetInstance().IsForceEffectApp())
		{
			boolean bTrajectoryExists = AppManager.getInstance().getDocumentInterop().nativeGetTrajectoryExists(true, false);
			if(!bTrajectoryExists)
			{
				AlertDialog.Builder saveAlert = new AlertDialog.Builder(this);
				String strMessage = getString(R.string.report_warning);
				saveAlert.setMessage(strMessage).setCancelable(true);
				// The alert has only a message and no buttons; setCancelable lets the back key
				// close it.
				AlertDialog al = saveAlert.create();
				al.show();
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The picture is restored only if this activity hid it earlier.
		if (mbLowMemorydevice && mbBackgroundHidden) {
			AppManager.getInstance().getCommandManager().ShowPictureCmd();
			AppManager.getInstance().getDocumentInterop()
					.MovieIsValid(mbMovieValid);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls both the platform resume and ManagedActivity's own onResumed hook.
		super.onResumed();
	}

	/**
	 * Shows the export drop-down anchored to the clicked view
	 **/
	public void onReportExport(View v) {
		// Each click builds a new export popup shown as a drop-down below the clicked view.
		ExportView exportView = new ExportView(v.getContext());
		exportView.showAsDropDown(v);
	}
	
	final class  MyWebViewClient extends WebViewClient{
		@Override
		/**
		 * Return true to override url loading
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The suffix match is case-sensitive. A matching URL is passed to VideoActivity
			// through AppManager, and returning true stops the WebView from loading it.
			if (url.endsWith(".avi")) {
				Intent intent = new Intent(AppManager.getInstance()
						.getApplicationContext(), VideoActivity.class);

				intent.putExtra(VideoActivity.EXTRA_URI, url);
				intent.putExtra(VideoActivity.EXTRA_VIDEO_TYPE, VideoActivity.EXTRA_VIDEO_TYPE_MOTION);
				AppManager.getInstance().showVideoTutorials(intent);
				return true;
			} else {
				// All other URLs get the WebViewClient default handling.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

	}

}
