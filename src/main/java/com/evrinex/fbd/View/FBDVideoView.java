/*
 * Hosts an inflated VideoView for a VideoActivity, plays a URI behind a progress spinner, and
 * falls back to an external player when the built-in one reports an error. Create has to run
 * before Play: it stores the activity and URI, wires the prepared and error listeners, reads the
 * video type from the activity's intent and builds the progress dialog. Play attaches a media
 * controller, starts the video and shows the spinner; onVideoPrepared closes it. The first error
 * closes it as well and searches installed apps for a player; if none matches, a dialog offers a
 * store query for one or finishes the activity. m_bVideoError and m_bWasInGooglePlay let the
 * activity ask afterwards which of these paths was taken.
 */
package com.evrinex.fbd.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.VideoActivity;
import com.evrinex.fbd.services.AppManager;

import java.util.List;

public class FBDVideoView extends RelativeLayout 
{
	// Inflated video layout.
	private View m_view = null;
	
	// Video and setting class object reference.
	private VideoActivity m_videoActivity = null;
	private VideoView m_video = null;
	
	// Progress dialog as and when user requests for a video.
	private ProgressDialog m_progressDialog = null;
	
	// URI of the video.
	private String m_strUri;
	
	// Set when the user was sent to Google Play to get a player.	
	private boolean m_bWasInGooglePlay = false;
	
	// Used to Identify if the video has error.
	private boolean m_bVideoError = false;
	
	// Used for Identifying video types.
	private int m_videoType = VideoActivity.EXTRA_VIDEO_TYPE_TUTORIAL;
	
	public FBDVideoView(Context context) 
	{
		super(context);
	}
	
	// Returns whether the video is played by the built-in player (no error occurred)
	public boolean IsVideoPlayedByNativPlayer()
	{
		// False from the first player error onward, since m_bVideoError is never cleared.
		return !m_bVideoError;
	}
	public boolean WasInGooglePlay()
	{
		// Set when the user accepts the store dialog, cleared again if the store cannot be opened,
		// on the No button, and at the next Play.
		return m_bWasInGooglePlay;
	}	
	//Utility function to cast a generic to FBDVideoView or null
	static public FBDVideoView cast( Object obj )
	{
		FBDVideoView ret = null;
		// A ClassCastException yields null; a null argument also returns null.
		try { ret = (FBDVideoView) obj; } catch( Exception e ) {}
		return ret;
	}
	
	public void Create(VideoActivity p, String uri)
	{
		// Get the corresponding activity
		m_videoActivity = p;
		m_strUri = uri;
		// Inflated with no parent, so layout attributes on the layout's root are not applied;
		// addView below adds it with default parameters.
		m_view = LayoutInflater.from(getContext()).inflate(R.layout.video, null);
		
		m_video = (VideoView) m_view.findViewById(R.id.videoview);
		m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{		
			@Override
			public void onPrepared(MediaPlayer mp) 
			{
				onVideoPrepared();			
			}
		});
		m_video.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{
				// The player may report several errors; only the first runs the fallback, and
				// returning true marks the error handled so VideoView shows no dialog of its own.
				if(m_bVideoError)
					return true;
				
				onVideoError();
				m_bVideoError = true;
				return true;
			}
		});				
		
		addView(m_view);
		
		if(m_videoActivity.getIntent().hasExtra(VideoActivity.EXTRA_VIDEO_TYPE))
		{
			// When the extra is absent the field keeps its tutorial default.
			m_videoType = m_videoActivity.getIntent().getIntExtra(VideoActivity.EXTRA_VIDEO_TYPE, VideoActivity.EXTRA_VIDEO_TYPE_TUTORIAL);
		}
		
		// The dialog is bound to the application's current activity rather than to this view's
		// context.
		m_progressDialog = new ProgressDialog(AppManager.getInstance().getCurrentActivity());
	}
	
	public void Play()
	{	
		m_bWasInGooglePlay = false;
		MediaController mc = new MediaController(m_videoActivity);
		mc.setAnchorView(m_video);
		mc.setMediaPlayer(m_video);
		m_video.setMediaController(mc);
		m_video.setVideoURI(Uri.parse(m_strUri));
		// start can be called before the URI is prepared; the spinner shown next stays up until
		// onPrepared or onError closes it.
		m_video.start();
		
		onVideoLoading();	
	}
	
	private void onVideoLoading()
	{
		m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialog.setMessage(AppManager.getInstance().getResources().getString(R.string.loading));
		m_progressDialog.setIndeterminate(false);
		m_progressDialog.setIcon(null);
		
		m_progressDialog.show();
	}
	
	private void onVideoPrepared()
	{
		closeProgressDialog();		
	}
	
	private void onVideoError()
	{
		closeProgressDialog();
		PackageManager packageManager = getContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri intentUri = Uri.parse(m_strUri);
		// The query always asks for an mp4 handler, whatever the URI points to.
		intent.setDataAndType(intentUri, "video/mp4");
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones a
		// plain startActivity would reach.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		ResolveInfo bestMatch= null;
		for (int i=0;i<list.size();i++)
		{
			ActivityInfo act_info=list.get(i).activityInfo;
			// An app without a custom Application class has a null className, replaced by an empty
			// string so the contains checks below work.
			String className = act_info.applicationInfo.className==null?"":act_info.applicationInfo.className.toLowerCase();
			String pName = act_info.packageName.toLowerCase();
			
		    // The first entry in the returned order wins: its package name must contain "play" and
		    // neither the package nor the application class may contain "android", so
		    // "org.example.videoplay" qualifies while "org.android.play" does not.
		    if (pName.contains("play") && !pName.contains("android") && !className.contains("android")) 
		    {
		    	bestMatch=list.get(i);
		        break;
		    }
		}
		if(bestMatch == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			if(m_videoType == VideoActivity.EXTRA_VIDEO_TYPE_TUTORIAL)
			{
				builder.setTitle(AppManager.getInstance().getResources().getString(R.string.tutorial_not_playing_title));
				builder.setMessage(AppManager.getInstance().getResources().getString(R.string.tutorial_not_playing_content));
			}
			else
			{
				builder.setTitle(AppManager.getInstance().getResources().getString(R.string.motionvideo_not_playing_title));
				builder.setMessage(AppManager.getInstance().getResources().getString(R.string.motionvideo_not_playing_content));
			}
			builder.setPositiveButton(AppManager.getInstance().getResources().getString(R.string.deleteconfirmation_yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Uri uri;
						
						// Tutorials and motion videos use different store queries, chosen by the
						// same type read in Create.
						if(m_videoType == VideoActivity.EXTRA_VIDEO_TYPE_TUTORIAL)
						{
							uri = Uri.parse(AppManager.getInstance().getResources().getString(R.string.mp4_player_query));
						}
						else
						{
							uri= Uri.parse(AppManager.getInstance().getResources().getString(R.string.motionvideo_player_query));
						}
						Intent intentMarket = new Intent(Intent.ACTION_VIEW,uri);
						// The flag is raised before launching so it is already true when the
						// activity comes back into view.
						m_bWasInGooglePlay = true;
						try
						{
							m_view.getContext().startActivity(intentMarket);
						}
						catch(ActivityNotFoundException unfe)
						{
							Log.e("FBD","Android Market is not installed");
							m_bWasInGooglePlay = false;
						}
					}
				});
			
			builder.setNegativeButton(AppManager.getInstance().getResources().getString(R.string.deleteconfirmation_no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						m_bWasInGooglePlay = false;
						closeProgressDialog();
						// Declining gives no way to play, so the hosting activity is closed.
						m_videoActivity.finish();
					}
				});
			
			builder.show();
		}
		else
		{
			// Naming the component sends the intent straight to the chosen player with no chooser.
			intent.setClassName(bestMatch.activityInfo.packageName, bestMatch.activityInfo.name);
			m_view.getContext().startActivity(intent);
		}
	}
	
	private void closeProgressDialog()
	{
		// Checking isShowing lets both the prepared and error paths call this whether or not the
		// spinner is still up.
		if(m_progressDialog.isShowing())
		    m_progressDialog.dismiss(); 
	}
}
