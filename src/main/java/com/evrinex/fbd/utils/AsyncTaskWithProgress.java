/*
 * AsyncTask base class that shows a horizontal ProgressDialog as soon as it is constructed, sets
 * it to 30 just before background work, updates it from published progress and dismisses it when
 * the task finishes or is cancelled. Subclasses supply doInBackground.
 */
package com.evrinex.fbd.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

public class AsyncTaskWithProgress<Params extends String, Progress extends Integer, Result extends Short> extends AsyncTask<Params, Progress, Result> {

	protected ProgressDialog mProgressBar;
	protected Context m_Context;
	
	public AsyncTaskWithProgress(Context ctx, String title, String message, String buttonName, DialogInterface.OnClickListener listener)
	{
		mProgressBar = new ProgressDialog(ctx);
		mProgressBar.setTitle(title);
		mProgressBar.setMessage(message);
		// The negative button uses the caller's label and listener; this class does not cancel the
		// task itself when it is pressed.
		mProgressBar.setButton(ProgressDialog.BUTTON_NEGATIVE, buttonName, listener);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressBar.show();
	}

	@Override
	protected void onPreExecute() {
	      // do some initialisation in the foreground
		mProgressBar.setProgress(30);		
    }
	
	@Override
	protected void onCancelled() {
	      mProgressBar.dismiss();
	}
 
	@Override
	protected void onProgressUpdate(Progress... progress) {
		// Only the first published value is used; later values in the same call are ignored.
		mProgressBar.setProgress(progress[0]);
	}
	
	@Override
	protected void onPostExecute(Result res) {
		Log.v("FBDLOG","AsyncTaskWithProgress.onPostExecute / " + Thread.currentThread().getName());
	    mProgressBar.dismiss();
	}
	
	@Override
	protected Result doInBackground(Params... params) {
		Log.v("FBDLOG","AsyncTaskWithProgress.doInBackground / " + Thread.currentThread().getName());
		return null;
	}
}
