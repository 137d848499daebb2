package com.evrinex.fbd.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrinex.fbd.View.FBDVideoView;
import com.evrinex.fbd.services.PlatformServices;

/**
 * @class VideoActivity
 * 
 * @brief Play video tutorial or samples animations.
 */
public class VideoActivity extends ManagedActivity {
	public static final String EXTRA_URI = "URI";
	public static final String EXTRA_VIDEO_TYPE = "VIDEO_TYPE";
	public static final int EXTRA_VIDEO_TYPE_TUTORIAL = 1;
	public static final int EXTRA_VIDEO_TYPE_MOTION = 2;
	private String m_url; // url of the web page or the video
	private FrameLayout m_frameView = null;
	private FBDVideoView m_VideoView = null; // view showing medio in form of
												// video
	private View m_activeView = null; // active view

	/**
	 * Initializes activity.
	 */	
	@Override
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		PlatformServices.GetInstance().GetSystemServices()
				.FlurryLogEvent("VideoActivity.onCreate");
		
    	super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        m_frameView = new FrameLayout(this);
		setContentView(m_frameView);
		// Null when no URI extra is given. It is passed on as is.
		m_url = getIntent().getStringExtra(VideoActivity.EXTRA_URI);
		ShowVideoView();
	}

	/**
	 * Handles changes in hardware device during execution. 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The view is resized to fill the frame only when WasInGooglePlay() is true.
		if (m_VideoView != null && m_VideoView.WasInGooglePlay()) {
			m_VideoView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Signal for play video in Google player.
	 */	
	@Override
	protected void onResume() {
		super.onResume();

		if (m_VideoView != null && m_VideoView.WasInGooglePlay()) {
			m_VideoView.Play();
		}
		// When a video view exists but is not played by the native player, resuming finishes the
		// activity. Otherwise, including when there is no view, onResumed runs.
		if (m_VideoView != null && !m_VideoView.IsVideoPlayedByNativPlayer())
			finish();
		else
			super.onResumed();
	}

	/**
	 * Handles alternative views for playing tutorial video.
	 */	
	public void ShowView(View v) {
		if (m_activeView != null)
			m_activeView.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes tutorial video view visible.
	 */	
	public void ShowVideoView() {
		// Created once; later calls reuse the same view and only play it again.
		if (m_VideoView == null)
			m_VideoView = CreateVideoView(m_url);

		// Play starts before the view is made visible.
		m_VideoView.Play();
		ShowView(m_VideoView);
	}

	/**
	 * Creates view used to display video animations.
	 */	
	private FBDVideoView CreateVideoView(String weburl) {
		FBDVideoView videoView = new FBDVideoView(m_frameView.getContext());
		videoView.Create(this, weburl);
		m_frameView.addView(videoView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added hidden; ShowView makes it visible.
		videoView.setVisibility(View.INVISIBLE);
		return videoView;
	}
} // class
