/*
 * Application subclass that installs the crash handler singleton with the application context at
 * startup and records a "MemoryWarning" event on low memory; MainActivity is a static activity
 * slot, null until assigned.
 */
package com.evrinex.fbd.activities;

import android.app.Activity;
import android.app.Application;

import com.evrinex.fbd.core.FBDExceptionHandler;
import com.evrinex.fbd.services.PlatformServices;

public class FBDApplication extends Application
{
    public static Activity MainActivity = null;
    
	@Override
	public void onCreate()
	{
        super.onCreate();

        final FBDExceptionHandler crashHandler = FBDExceptionHandler.getInstance();

        crashHandler.init(getApplicationContext());

    }    
    
    @Override
    public void onLowMemory() 
    {
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("MemoryWarning");
    	
        super.onLowMemory();
    }

}
