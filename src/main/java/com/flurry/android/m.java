/*
 * With a non-null URL, passes it to v.access$2200 and sends a new f of code 8 to b.c.a. Otherwise
 * reports an error message through ai.d and b.d.e.
 */
package com.flurry.android;

final class m
  implements Runnable
{
  private al b;
  private String a;

  m(al info, String marketUrl)
  {
    this.b = info;
    this.a = marketUrl;
  }

  @Override
  public final void run()
  {
    if (this.a != null)
    {
      v.access$2200(this.b.d, this.b.b, this.a);
      this.b.c.a(new f((byte)8, this.b.d.j()));
    }
    else
    {
      String str = "Unable to launch in app market: " + this.b.a;
      ai.d(v.a, str);
      this.b.d.e(str);
    }
  }
}
