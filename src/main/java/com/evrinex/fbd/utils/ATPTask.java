/*
 * AsyncTask base class that tells its AsyncTaskPool when it finishes, so the pool can start its
 * next queued task.
 */
package com.evrinex.fbd.utils;

import android.os.AsyncTask;

public class ATPTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	AsyncTaskPool<Params, Progress, Result> mTaskPool = null;
	
	public void setTaskPool(AsyncTaskPool<Params, Progress, Result> taskPool)
	{
		mTaskPool = taskPool;
	}

	@Override
	protected void onPostExecute(Result result) {
		// Needs setTaskPool to have been called first; AsyncTaskPool.add does this before it
		// queues the task.
		mTaskPool.taskFinished();
	}

	@Override
	protected Result doInBackground(Params... params) {
		// default implementation, overriding subclasses should make sure onPostExecute is called
		return null;
	}
}
