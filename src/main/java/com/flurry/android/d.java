/*
 * Calls the agent's access$2000 with the context only while the agent's w field is false, then
 * always calls access$2100 with the context and flag.
 */
package com.flurry.android;

import android.content.Context;

final class d implements Runnable
{
  private FlurryAgent c;
  private Context a;
  private boolean b;
  
  d(FlurryAgent agent, Context context, boolean flag)
  {
    this.c = agent;
    this.a = context;
    this.b = flag;
  }

  @Override
  public final void run()
  {
    if (!this.c.w)
      FlurryAgent.access$2000(this.c, this.a);
    FlurryAgent.access$2100(this.c, this.a, this.b);
  }
}
