/*
 * A timer task that, each time it runs, passes its stored native handle back to native code.
 */
package com.evrinex.fbd.services;

import java.util.TimerTask;

public class ServiceTimerTask extends TimerTask
{
	private long mNativeTask = 0;
	
	public ServiceTimerTask(long nativeTask)
	{
		super();
		mNativeTask = nativeTask;
	}
	
	public void run()
	{
		callVoidTask(mNativeTask);
	}
	
	public native void callVoidTask(long nativeTask);
}
