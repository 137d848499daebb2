/* Stand-in for a Flurry SDK internal that m.java references (see FlurryAgent.java). */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

final class v
{
	static String a = "FlurryAgent";

	static void access$2200(v agent, Context context, String marketUrl)
	{
		Log.d("FBDLOG", "Flurry v.access$2200 " + marketUrl);
	}

	long j()
	{
		return System.currentTimeMillis();
	}

	void e(String message)
	{
		Log.d("FBDLOG", "Flurry v.e " + message);
	}
}
