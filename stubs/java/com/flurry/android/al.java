/* Stand-in for a Flurry SDK internal that m.java references (see FlurryAgent.java). */
package com.flurry.android;

import android.content.Context;

final class al
{
	String a;
	Context b;
	ai c;
	v d;
}
