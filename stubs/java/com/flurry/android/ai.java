/* Stand-in for a Flurry SDK internal that m.java references (see FlurryAgent.java). */
package com.flurry.android;

import android.util.Log;

final class ai
{
	static int d(String tag, String message)
	{
		return Log.d(tag, message);
	}

	void a(f event)
	{
		Log.d("FBDLOG", "Flurry ai.a " + event.a);
	}
}
