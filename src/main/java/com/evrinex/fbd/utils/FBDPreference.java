/*
 * Wraps the private SharedPreferences file "FBD" as a lazily created singleton. The first
 * getInstance call works out three one-shot answers: first run for copying samples, first run for
 * getting started, and whether the stored app version differs from the installed version name. It
 * writes the new state at once, so the next launch sees the flags set and the versions equal. The
 * answers stay in memory and are read through getFirstTimeRun and getAppVersionDiffers.
 */
package com.evrinex.fbd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.evrinex.fbd.services.AppManager;

public class FBDPreference {
	
	public static FBDPreference getInstance() {
		if (m_instance == null) {
			m_instance = new FBDPreference();

			// A stored flag that is false or absent means first run; the flag is written to true
			// at once, so across launches only the first getInstance ever sees true.
			m_instance.m_ftrCopySamples = !m_instance.getBoolValue(key_first_time_run_copy_samples);
			if (m_instance.m_ftrCopySamples)
				m_instance.setBoolValue(key_first_time_run_copy_samples,true);
			m_instance.m_ftrGettingStarted = !m_instance.getBoolValue(key_first_time_run_getting_started);
			if (m_instance.m_ftrGettingStarted)
				m_instance.setBoolValue(key_first_time_run_getting_started, true);
			
			// Needs a current activity; any exception here, including a null activity, is printed,
			// and the version flag stays false.
			Activity currentActivity = AppManager.getInstance().getCurrentActivity();
			try {
				PackageInfo pInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
				String version = pInfo.versionName;
				// The comparison ignores case; when the versions differ, the new name is stored,
				// so the next launch compares as equal.
				m_instance.m_ftrAppVersionDiffers = (m_instance.getStringValue(key_app_version).compareToIgnoreCase(version) != 0);
				if(m_instance.m_ftrAppVersionDiffers == true)
					m_instance.setStringValue(key_app_version,version);
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}

		return m_instance;
	}
	
	/**
	 * @param key - one of the keys defined in FBDPreference
	 * @param turnoffIfTrue - if true we only want to know it once
	 * @return true/false
	 */
	public boolean getFirstTimeRun(String key, boolean turnoffIfTrue){
		boolean bOK = false;
		
		// Keys are matched by reference, so the caller must pass one of the static key fields; any
		// other key returns false.
		if (key == FBDPreference.key_first_time_run_copy_samples) {
			bOK = m_ftrCopySamples;
			if(turnoffIfTrue)
				m_ftrCopySamples = false;
		} else if(key == FBDPreference.key_first_time_run_getting_started) {
			bOK = m_ftrGettingStarted;
			if(turnoffIfTrue)
				m_ftrGettingStarted = false;
		}
		
		return bOK;
	}
	
	/**
	 * @param turnoffIfTrue - if true we only want to know it once
	 * @return true/false
	 */
	public boolean getAppVersionDiffers(boolean turnoffIfTrue){
		// Clearing affects only the in-memory flag; the stored version was already updated in
		// getInstance.
		boolean bOK = m_ftrAppVersionDiffers;
		
		if(turnoffIfTrue)
			m_ftrAppVersionDiffers = false;
		
		return bOK;
	} 
	
	public boolean getBoolValue(String key){
		return m_preference.getBoolean(key, false);
	}
	
	public int getIntValue(String key, int defVal){
		return m_preference.getInt(key, defVal);
	}
	
	public String getStringValue(String key){
		return m_preference.getString(key, "");
	}
	
	public void setBoolValue(String key, boolean val){
		SharedPreferences.Editor editor = m_preference.edit();
        editor.putBoolean(key, val);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
	}
	
	public void setIntValue(String key, int val){
		SharedPreferences.Editor editor = m_preference.edit();
        editor.putInt(key, val);
        editor.commit();
	}
	
	public void setStringValue(String key, String val){
		SharedPreferences.Editor editor = m_preference.edit();
        editor.putString(key, val);
        editor.commit();
	}
	
	public boolean ExistsKey(final String key)
	{
		return m_preference.contains(key);
	}

	// -- construction ---------------------------
	
	public FBDPreference(){
		// AppManager must already hold an application context when the first instance is created.
		m_preference = AppManager.getInstance().getApplicationContext().getSharedPreferences("FBD", Context.MODE_PRIVATE);
	}
	
	// -- data -----------------------------------
	
	static private FBDPreference m_instance = null;
	private SharedPreferences m_preference = null;
	private boolean m_ftrCopySamples = false;
	private boolean m_ftrGettingStarted = false;
	private boolean m_ftrAppVersionDiffers = false;
		
	// -- just keys ------------------------------
	
	// flags
	static public String key_first_time_run_copy_samples		= "ftr.copysamples";
	static public String key_first_time_run_getting_started	= "ftr.gettingstarted";
	// strings
	static public String key_feedback_id 						= "feedbackid";
	static public String KAppGotSaveMsg							= "KAppGotSaveMsg";
	static public String key_app_version						= "kAppVer";
}
