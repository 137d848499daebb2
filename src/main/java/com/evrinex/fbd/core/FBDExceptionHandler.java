package com.evrinex.fbd.core;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them on to the previous handler.
 * FBDPreference.KAppGotSaveMsg stays false, so the next start offers the recovery.
 */
public class FBDExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static FBDExceptionHandler m_Instance = null;

	private Thread.UncaughtExceptionHandler m_DefaultHandler;

	public static synchronized FBDExceptionHandler getInstance()
	{
		if (m_Instance == null)
			m_Instance = new FBDExceptionHandler();
		return m_Instance;
	}

	public void init(Context appContext)
	{
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			m_DefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.e("FBDLOG", "FBDExceptionHandler: uncaught exception in " + thread.getName(), ex);
		if (m_DefaultHandler != null)
			m_DefaultHandler.uncaughtException(thread, ex);
	}
}
