/*
 * Provides a base activity for cloud sign-in, with progress shown in a horizontal ProgressDialog
 * wrapped by ProgressBarHandler. connectToCloudTask checks the network and gets an SSO off the UI
 * thread, then hands authorize, with the login view, mCallback and the dialog, to the UI thread. A
 * successful sign-in reaches the onSignInFinished hook, also on the UI thread. Each connection
 * error sets m_errorNum to 0, and onPostExecute then shows an alert that closes the activity. The
 * dialog's Cancel button dismisses it, clears mProgressHandler and finishes, so later code checks
 * that field or keeps its own copy.
 */
package com.evrinex.fbd.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evrinex.fbd.cloud.OxygenApi;
import com.evrinex.fbd.cloud.SSO;
import com.evrinex.fbd.cloud.SSOAsyncCallback;
import com.evrinex.fbd.services.AppManager;

public class CloudActivity extends ManagedActivity
{
	/**
	 * Stages of the cloud flow: OnAction maps each one to a message and a progress step, and
	 * eOther keeps whatever message was shown last.
	 */
	public enum ProgressActionId
	{
		eConnecting,
		eSigningIn,
		eUploading,
		eVerifying,
		eOther
	}

	protected ProgressBarHandler mProgressHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ProgressDialog progressBar = new ProgressDialog(this);
		mProgressHandler = new ProgressBarHandler(progressBar);
		
		final String appName = AppManager.getInstance().getResources().getString(R.string.app_name);        
        progressBar.setTitle(appName);

        final String message = AppManager.getInstance().getResources().getString(R.string.cloud_connecting);
		progressBar.setMessage(message);
        // Cancel button label; OnFailure replaces this text with the failure message before the
        // dialog closes.
        progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Dismisses first, then clears the field so the posted sign-in Runnable sees null
				// and skips authorize, then leaves the activity.
				mProgressHandler.OnCancel();
				mProgressHandler = null;
				CloudActivity.this.finish();
			}
		});
        
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        
        // Success is forwarded to onSignInFinished through AppManager.runOnUiThread so the
        // subclass hook runs on the UI thread; failure adds nothing beyond the base callback.
        mCallback = new SSOAsyncCallback()
    	{
    		@Override
    		public void onSuccess()
    			{
    				super.onSuccess();
    				AppManager.runOnUiThread(new Runnable() 
								    		{
												@Override
												public void run()
												{
													onSignInFinished();
												}
								    		});
    			}

    		@Override
    		public void onFailure()
    		{
    			super.onFailure();
    		}
    	}; 
	}
	
	private SSOAsyncCallback mCallback;
	
	/**
	 * The alert is not cancelable, so Back cannot dismiss it, and only Ok, which finishes the
	 * activity, closes it.
	 */
	private void ShowConnectionAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(AppManager.getInstance().getResources().getString(R.string.cloud_connection_warning))
		       .setCancelable(false)
		       .setTitle(AppManager.getInstance().getResources().getString(R.string.app_name))
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		           	        	
		           	CloudActivity.this.finish();
		           }
		       });
		       
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Empty hook for subclasses, reached only from mCallback.onSuccess.
	 */
	protected void onSignInFinished()
	{
		
	}
	
	@Override
	protected void onResume(){
		super.onResume(); 
		super.onResumed();
	}
		
	class connectToCloudTask extends AsyncTask<Void, Void, Void> 
	{
		/**
		 * Stays -1 when the connection steps succeed; each failure path sets 0, the only value
		 * onPostExecute acts on.
		 */
		int 	m_errorNum = -1;
		Activity	m_activity = null;
		SSO m_sso = null;
		ProgressBarHandler m_progressHandler = mProgressHandler;	// Cancel nulls mProgressHandler while this runs
		
		public connectToCloudTask(Activity activity)
		{
			m_activity = activity;
		}
		
	    @Override
	    protected void onPreExecute() 
	    {
	    	Log.d("FBDLOG", "connectToCloudTask onPreExecute");
	        super.onPreExecute();
	        
	        // Shows the dialog and applies the connecting step: message cloud_connecting and
	        // progress 0 + 10 = 10.
	        mProgressHandler.Show();
	        mProgressHandler.OnAction(ProgressActionId.eConnecting);
	    }
	    
	    @Override
	    protected Void doInBackground(Void... params)
	    {  
	    	Log.v("FBDLOG", "connectToCloudTask.doInBackground / " + Thread.currentThread().getName());
	    	
	    	// Check to see if there is a network connection
	        if (!OxygenApi.isOnline(getApplicationContext()))
	        {
	        	m_progressHandler.OnCancel();
	        	m_errorNum = 0;
	        }
	        else
	        {
	        	try 
	        	{
	        		m_sso = SSO.getSSO();
	        	} 
	        	catch (Exception e) 
	        	{
	        		// Changes the Cancel button to the failure text, waits 500 ms on this
	        		// background thread, then dismisses again.
	        		m_progressHandler.OnCancel();
	        		m_progressHandler.OnFailure("Connect to server failed.");
	        		m_errorNum = 0;
	        		return null;
	        	}
	        	
	        	try
	        	{
	    			// The login view and the authorize call run inside the Runnable handed to
	    			// AppManager.runOnUiThread; the catch below covers only exceptions raised by
	    			// that call itself.
	    			AppManager.runOnUiThread(new Runnable() 
	    			{
	    				@Override
	    				public void run() 
	    				{	
	    					// Reads the live field, not m_progressHandler, so a Cancel pressed
	    					// before this runs skips authorize; the signing-in step moves progress
	    					// from 10 to 20.
	    					if (m_sso != null && mProgressHandler != null)
	    					{
	    						final View loginview = SSO.getLogInView(m_activity);   
	    						m_sso.authorize(loginview, mCallback, mProgressHandler.getProgressDialog());
	    						mProgressHandler.OnAction(ProgressActionId.eSigningIn);
	    					}
	    				}
	    			});
	    		}
	    		
	    		catch (Exception e)
	    		{
	    			m_progressHandler.OnCancel();
	    			m_errorNum = 0;
	    		}
	        }	    
	        
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void v) 
	    {	
	    	Log.d("FBDLOG", "onPostExecute");
	        super.onPostExecute(null);
	        
	        // Only the error value 0 shows the connection alert; on success the dialog stays up
	        // while sign-in continues.
	        if (m_errorNum == 0)
	        	ShowConnectionAlert();
	    }
	}
	
	/**
	 * Wraps the ProgressDialog so any thread can drive it, because each method posts its dialog
	 * change through AppManager.runOnUiThread.
	 */
	class ProgressBarHandler 
	{	    
		private ProgressDialog mProgress;
		private int progressIncrement;
		private String progressMessage;

		public ProgressDialog getProgressDialog()
		{
			return mProgress;
		}
		
		ProgressBarHandler(ProgressDialog p) 
	    {
	        mProgress = p;
	    }
	    
	    void Show()
	    {
	    	Log.v("FBDLOG", "ProgressBarHandler.Show / " + Thread.currentThread().getName());
	    	
	    	AppManager.runOnUiThread(new Runnable() 
    		{
				@Override
				public void run() 
				{	
					mProgress.show();
				}
    		});
	    }
	    
	    void OnCancel()
	    {
	    	Log.v("FBDLOG", "ProgressBarHandler.OnCancel / " + Thread.currentThread().getName());
	    	
	    	AppManager.runOnUiThread(new Runnable() 
    		{
				@Override
				public void run() 
				{	
					mProgress.dismiss();
				}
    		});
	    }
	    
	    void OnDone()
	    {
	    	Log.v("FBDLOG", "ProgressBarHandler.OnDone / " + Thread.currentThread().getName());
	    	
	    	AppManager.runOnUiThread(new Runnable() 
    		{
				@Override
				public void run() 
				{	
					mProgress.dismiss();
				}
    		});
	    }
	    
	    /**
	     * Updates the Cancel label, then sleeps 500 ms on the caller's thread, giving the text
	     * time on screen before OnDone dismisses; an interrupt is logged and the dismiss still
	     * happens.
	     */
	    void OnFailure(final CharSequence msg)
	    {
	    	Log.v("FBDLOG", "ProgressBarHandler.OnFailure / " + Thread.currentThread().getName());
	    	
	    	AppManager.runOnUiThread(new Runnable() 
    		{
				@Override
				public void run() 
				{	
					Button btn = mProgress.getButton(DialogInterface.BUTTON_NEGATIVE);
					btn.setText(msg);
				}
    		});
	    	
	    	try
	    	{
	    		Thread.sleep(500);
	    	}
	    	catch(InterruptedException error) 
	    	{
	    		Log.e("ERROR","Thread was Interrupted");
	    	}
	
	    	OnDone();
	    }
	    
	    /**
	     * Sets message and step in fields on the calling thread, and the posted Runnable reads
	     * them when it runs. Steps are connecting 10, signing in 10, uploading 20, verifying 10
	     * and other 20, so connect plus sign-in reads 20.
	     */
	    void OnAction(ProgressActionId actionId)
	    {
	    	switch (actionId)
			{
				case eConnecting:
				{
					Log.v("FBDLOG", "ProgressBarHandler.OnAction(eConnecting) / " + Thread.currentThread().getName());
					progressMessage = AppManager.getInstance().getResources().getString(R.string.cloud_connecting);
					progressIncrement = 10;
					break;
				}
				case eSigningIn:
				{
					Log.v("FBDLOG", "ProgressBarHandler.OnAction(eSigningIn) / " + Thread.currentThread().getName());
					progressMessage = AppManager.getInstance().getResources().getString(R.string.cloud_signing_in);
					progressIncrement = 10;
					break;
				}
				case eUploading:
				{
					Log.v("FBDLOG", "ProgressBarHandler.OnAction(eUploading) / " + Thread.currentThread().getName());
					progressMessage = AppManager.getInstance().getResources().getString(R.string.cloud_uploading);
					progressIncrement = 20;
					break;
				}
				case eVerifying:
				{
					Log.v("FBDLOG", "ProgressBarHandler.OnAction(eVerifying) / " + Thread.currentThread().getName());
					progressMessage = AppManager.getInstance().getResources().getString(R.string.cloud_verifying);
					progressIncrement = 10;
					break;
				}
				default:
				{
					Log.v("FBDLOG", "ProgressBarHandler.OnAction(default) / " + Thread.currentThread().getName());
					progressIncrement = 20;
					break;
				}
			}
	    	
    		// Make sure we kick off on the UI thread
	    	AppManager.runOnUiThread(new Runnable() 
    		{
				@Override
				public void run() 
				{	
					mProgress.setMessage(progressMessage);
					mProgress.incrementProgressBy(progressIncrement);
				}
    		});
	    }
	}
}
