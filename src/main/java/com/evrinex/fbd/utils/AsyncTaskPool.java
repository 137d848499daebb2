/*
 * Queues ATPTasks with their parameters and runs at most a set number of them at a time, in the
 * order they were added. add queues a task and tries to start one; each task's onPostExecute calls
 * taskFinished, which lowers the running count and tries again. When nothing can start and the
 * limit is above 1, a waiter task rechecks after 500 ms and resets the queue once every task has
 * finished.
 */
package com.evrinex.fbd.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Vector;

public class AsyncTaskPool<Params, Progress, Result>
{
	private Vector<ATPTask<Params, Progress, Result>> mTasks = null;
	/**
	 * Index into both lists; every task before it has been started.
	 */
	private int mNextToExecute = 0;
	/**
	 * Number of tasks started and not yet reported through taskFinished.
	 */
	private int mRunning = 0;
	private int m_max_tasks_at_once = 3;
	/**
	 * Kept parallel to mTasks: the parameters at an index belong to the task at the same index.
	 */
	private Vector<Params[]> mTaskParams = null;
	
	public AsyncTaskPool(int max_tasks_at_once)
	{
		Log.v("APDLOG", "AsyncTaskPool.ctor / " + Thread.currentThread().getName());
		mTasks = new Vector<ATPTask<Params, Progress, Result>>();
		mTaskParams = new Vector<Params[]>();
		
		m_max_tasks_at_once = max_tasks_at_once;
	}
	
	public void add(ATPTask<Params, Progress, Result> task, Params... params)
	{
		Log.v("APDLOG", "AsyncTaskPool.add / " + Thread.currentThread().getName());
		task.setTaskPool(this);
		mTasks.add(task);
		mTaskParams.add(params);
		runNext();
	}
	
	public void taskFinished()
	{
		Log.v("APDLOG", "AsyncTaskPool.taskFinished / " + Thread.currentThread().getName());

		mRunning--;
		runNext();
	}
	
	public void cancel()
	{
	}
	
	/**
	 * True only when every queued task has status FINISHED, and an empty queue counts as finished.
	 * It then clears both lists and resets the index so the next add starts at index 0; mRunning
	 * is not reset here.
	 */
	public boolean finished()
	{
		boolean finished = true;
		for(ATPTask<Params, Progress, Result> task : mTasks)
		{
			if((finished == true) && (task.getStatus() == AsyncTask.Status.FINISHED))
				finished = true;
			else
				finished = false;
		}
		if(finished == true)
		{
			mTasks.clear();
			mTaskParams.clear();					
			mNextToExecute = 0;
			Log.v("APDLOG", "AsyncTaskPool.Finished / " + Thread.currentThread().getName());
		}
		return finished;
	}
	
	/**
	 * With a limit of 3 and five adds, the first three adds each start a task, adds four and five
	 * only start waiters, and each taskFinished then starts the next queued task.
	 */
	private void runNext()
	{
		if( (mRunning >= m_max_tasks_at_once) || (mNextToExecute >= mTasks.size()) )
		{
			Log.v("APDLOG","AsyncTaskPool.runNext did nothing / " + Thread.currentThread().getName());
			// With a limit of 1, no waiter is started, and only taskFinished moves the queue
			// forward.
			if(m_max_tasks_at_once > 1)
			{
				// check again after 500 ms
				WaitForCompletionTask wfcTask = new WaitForCompletionTask();
				wfcTask.execute();
			}
		}
		else
		{
			Log.v("APDLOG","AsyncTaskPool.runNext is about to execute next task / " + Thread.currentThread().getName());
			mTasks.elementAt(mNextToExecute).execute(mTaskParams.elementAt(mNextToExecute));
			mRunning++;
			mNextToExecute++;
		}
	}
	
	/**
	 * Sleeps 500 ms on a background thread; its onPostExecute then rechecks the queue on the UI
	 * thread.
	 */
	private class WaitForCompletionTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			if( !finished() ) {
				runNext();
			}
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (Exception ex) {
				Log.e("Exception",ex.getMessage(), ex);
			}
			return null;
		}
	};
}
