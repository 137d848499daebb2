/*
 * System-level helpers for the rest of the app: memory readings in megabytes, Flurry analytics
 * logging, session start and end, a lock that goes through AppManager, and handing native commands
 * to a worker thread or to the UI thread. Event logging keeps a rolling record of the last three
 * event names. It saves this record, plus a memory reading, to preferences on every call, even
 * when Flurry is off. Error logging first logs an event and then extends that saved record.
 */
package com.evrinex.fbd.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.evrinex.fbd.utils.AsyncTaskPool;
import com.evrinex.fbd.utils.FBDPreference;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemServices
{
	AsyncTaskPool<Void, Void, Void> mCmdAsyncPool = null;
	public SystemServices()
	{
		mCmdAsyncPool = new AsyncTaskPool<Void, Void, Void>(1);
	}
	
	/**
	 * Ends the Flurry session on an AsyncTask background thread, using the context passed to
	 * execute.
	 */
	private class FlurryEndSessionTask extends AsyncTask<Context, Void, Void>
	{
		@Override
		protected Void doInBackground(Context... params) 
		{
			FlurryAgent.onEndSession(params[0]);
			return null;
		}	
	}
	
	public enum MemoryType
	{
		eAvailableMemory,
		eTotalMemory
	}
	
	/**
	 * Returns the size as a decimal string in MB, or "0" if reading fails; callers treat "0" as
	 * "unknown".
	 */
	public String getMemoryInfo(MemoryType eMemType)
	{
		try
		{
			long nSize = 0;
			switch(eMemType)
			{
				case eAvailableMemory:
				{
					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					Activity act = AppManager.getInstance().getCurrentActivity();
					ActivityManager activityManager = (ActivityManager) act.getSystemService(Activity.ACTIVITY_SERVICE);
					activityManager.getMemoryInfo(mi);
					// availMem is in bytes, so 536870912 bytes gives "512".
					nSize = mi.availMem/1048576L;
				}
					break;
				case eTotalMemory:
				{
					String memInfoPath = "/proc/meminfo";
					String totalLine;        
					String[] fields;
					long totalMemory = 0;

					FileReader fileReader = new FileReader(memInfoPath);
					BufferedReader reader = new BufferedReader(fileReader, 8192);
					// Only the first line of /proc/meminfo is read and split on whitespace. For
					// "MemTotal:  2048000 kB", fields[1] is "2048000", and 2048000/1024 = 2000 MB.
					totalLine = reader.readLine();         

					fields = totalLine.split("\\s+");
					
					totalMemory = Integer.valueOf(fields[1]).intValue()/1024;        
					reader.close();
					
					nSize = totalMemory;
				}
				break;
			}
			
			return String.format("%d", nSize);
		}
		catch(IOException e)
		{
			Log.e("FBDMemoryInfo", e.getMessage());
		}
		
		return String.format("%d", 0L);
	}
	
	public void FlurryLogEvent(String strEventName)
	{
		// Shifts the record so eventName1 is always the newest; after events A, B, C, D it reads
		// "D,C,B".
		eventName3 = eventName2;
		eventName2 = eventName1;
		eventName1 = strEventName;
		String lastCmds = String.format("%s,%s,%s", eventName1, eventName2, eventName3);
		
		String strFreeMemory = getMemoryInfo(MemoryType.eAvailableMemory);  // MemInfo in MB
		String strTotalMemory = getMemoryInfo(MemoryType.eTotalMemory);
		// Memory is appended only when both readings are known, for example ",Mem:512-2000".
		if(!strFreeMemory.equals("0") && !strTotalMemory.equals("0"))
		{
			lastCmds += String.format(",Mem:%s-%s", strFreeMemory, strTotalMemory);
		}
		
		FBDPreference.getInstance().setStringValue(kFlurryLastCmds, lastCmds);
		
		boolean bFlurryEnabled = FBDPreference.getInstance().getBoolValue(kFlurryEnabled);		
		// These three commands still enter the saved record but are never sent to Flurry.
		if(bFlurryEnabled && !strEventName.equals("IdleCmd") && !strEventName.equals("MoveJointCmd") && !strEventName.equals("MoveComponentCmd"))
		{
			FlurryAgent.logEvent(strEventName);
		}
	}

	public void FlurryLogError(String strErrorId, String strErrorMessage)
	{
		// Logging the event first puts "ErrorLog errorId:..." at the head of the saved record
		// before it is read back below.
		FlurryLogEvent("ErrorLog errorId:" + strErrorId);
		
		String lastCmds = FBDPreference.getInstance().getStringValue(kFlurryLastCmds);
		String strFreeMemory = getMemoryInfo(MemoryType.eAvailableMemory);
		String strTotalMemory = getMemoryInfo(MemoryType.eTotalMemory);
		if(!strFreeMemory.equals("0") && !strTotalMemory.equals("0"))
		{
			// A fresh memory reading is added after the one FlurryLogEvent already put on this
			// record.
			lastCmds += String.format(",Mem:%s-%s", strFreeMemory, strTotalMemory);
		}
		
		FBDPreference.getInstance().setStringValue(kFlurryLastCmds, lastCmds);
		
		if(FBDPreference.getInstance().getBoolValue(kFlurryEnabled))
		{
			// Adds the device model and OS release to the message before sending it.
			String strCompleteErrorMessage = strErrorMessage + " device:" + Build.MODEL + " OS:" + Build.VERSION.RELEASE;
			
			FlurryAgent.onError(strErrorId, strCompleteErrorMessage, "");
		}
	}
	
	public void FluryConditionalStartSession(Context ctx)
	{
		boolean bFlurryEnabled = FBDPreference.getInstance().getBoolValue(kFlurryEnabled);		
		if(bFlurryEnabled)
		{
			// The Flurry key is chosen by the native IsForceEffectApp check; no session starts
			// while Flurry is disabled in preferences.
			if(PlatformServices.GetInstance().IsForceEffectApp())
				FlurryAgent.onStartSession(ctx, "<FORCEEFFECT_FLURRY_API_KEY>");
			else
				FlurryAgent.onStartSession(ctx, "<FLURRY_API_KEY>");
		}
	}

	public void FlurryEndSession(Context ctx)
	{
		FlurryEndSessionTask endSessionTask = new FlurryEndSessionTask();
		endSessionTask.execute(ctx);
	}
	
	/**
	 * Delegates to AppManager's lock; each MutexLock call must be matched by MutexUnlock.
	 */
	public void MutexLock()
	{
		AppManager.getInstance().Lock();
	}
	
	public void MutexUnlock()
	{
		AppManager.getInstance().Unlock();
	}
	
	/**
	 * Carries the native command pointer into the anonymous runnables below.
	 */
	private abstract class AFEMRunnable implements Runnable
	{
		public long m_pCommand;
		
		public AFEMRunnable(long pCmd)
		{
			m_pCommand = pCmd;
		}
	}
	
	Runnable mpStartOnNewThread = null;
	
	// Runs the native command on a new worker thread
	public void StartNewThreadForCmd(long pCmd, int delay)
	{
		Log.d("PlayCmd", "StartNewThread");
		// Each call replaces the stored runnable. The command manager's OnStartedNewThread runs on
		// the new thread, and the time it takes is logged.
		mpStartOnNewThread = new AFEMRunnable(pCmd)
		{
			@Override
			public void run() 
			{
				long start1 = System.currentTimeMillis();
				Log.d("Start new thread for CMD (Java World) ", String.format("%d",m_pCommand));
				AppManager.getInstance().getCommandManager().OnStartedNewThread(m_pCommand);
				long end1 = System.currentTimeMillis();
				long lDiff = end1 - start1;
				
				String strSeconds = String.format("Calculation time:%d ms", lDiff);
				Log.d("PlayCmd", strSeconds);
			}
			
		};

		Thread th = new Thread(mpStartOnNewThread);
		th.start();
	}
	
	// Continues the native command on the UI thread
	public void ContinueOnMainThreadForCmd(long pCmd, int delay)
	{
		// Posted through AppManager.runOnUiThread; OnContinueOnMainThread runs there, and its
		// duration is logged.
		final Runnable mpContinueOnMain = new AFEMRunnable(pCmd)
		{
			@Override
			public void run() 
			{
				long start1 = System.currentTimeMillis();
				
				Log.d("Resume on main thread for CMD (Java World) ", String.format("%d",m_pCommand));
				AppManager.getInstance().getCommandManager().OnContinueOnMainThread(m_pCommand);
				long end1 = System.currentTimeMillis();
				long lDiff = end1 - start1;
				
				String strSeconds = String.format("Cont. on main time:%d ms", lDiff);
				Log.d("PlayCmd", strSeconds);
			}
			
		};		
		
		AppManager.runOnUiThread(mpContinueOnMain);
	
	}

	/**
	 * The rolling record used by FlurryLogEvent; eventName1 is the newest.
	 */
	private String eventName1 = "";
	private String eventName2 = "";
	private String eventName3 = "";
	
	// keys for Application preference
	public final static String kFlurryEnabled = "kFlurryEnabled";
	/**
	 * The preference key under which the record of recent events and memory is saved.
	 */
	public final static String kFlurryLastCmds = "kFlurryLastCmds";
	public final static String kAppStartCounter = "kAppStartCounter";
	public final static String kJointLabelsEnabled = "kJointLabelsEnabled";
	public final static String kKeepWeldAngle = "kKeepWeldAngle";
}
