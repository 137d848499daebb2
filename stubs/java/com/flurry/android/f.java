/* Stand-in for a Flurry SDK internal that m.java references (see FlurryAgent.java). */
package com.flurry.android;

final class f
{
	byte a;
	long b;

	f(byte type, long time)
	{
		this.a = type;
		this.b = time;
	}
}
