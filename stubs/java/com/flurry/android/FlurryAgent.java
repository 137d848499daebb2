/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android), which cannot be had here.
 * It keeps the calls that SystemServices makes and the members that d.java and m.java reference;
 * each of them only logs, nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	boolean w;

	public static void onStartSession(Context context, String apiKey)
	{
		Log.d("FBDLOG", "FlurryAgent.onStartSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.d("FBDLOG", "FlurryAgent.onEndSession");
	}

	public static void logEvent(String eventId)
	{
		Log.d("FBDLOG", "FlurryAgent.logEvent " + eventId);
	}

	public static void onError(String errorId, String message, String errorClass)
	{
		Log.d("FBDLOG", "FlurryAgent.onError " + errorId + ": " + message);
	}

	static void access$2000(FlurryAgent agent, Context context)
	{
		Log.d("FBDLOG", "FlurryAgent.access$2000");
	}

	static void access$2100(FlurryAgent agent, Context context, boolean flag)
	{
		Log.d("FBDLOG", "FlurryAgent.access$2100 " + flag);
	}
}
