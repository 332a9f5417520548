/*
 * A thread that runs d.a on each of owner.ac.b and owner.ac.h for which l.a is true, storing the
 * results in owner.ac.l and owner.ac.m. If ac.a is false for both stored values, it reports
 * this.code and calls h.access$3400; otherwise it reports 1014. It works on the owner's state, and
 * task is only passed on.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.c.ac;
import cn.jpush.android.service.ServiceInterface;

final class j extends Thread
{
  private static final String[] z;
  final h owner;
  final Context context;
  final int code;
  final h task;

  static
  {
    String[] strings = new String[2];
    strings[0] = decode("");
    strings[1] = decode("");
    z = strings;
  }

  // XOR with the repeating key 70, 124, 26, 108, 122
  private static String decode(String str)
  {
    char[] chars = str.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
      case 0:
        key = 70;
        break;
      case 1:
        key = 124;
        break;
      case 2:
        key = 26;
        break;
      case 3:
        key = 108;
        break;
      default:
        key = 122;
        break;
      }
      chars[index] = (char) (key ^ chars[index]);
    }
    return new String(chars).intern();
  }

  j(h owner, Context context, int code, h task)
  {
    this.owner = owner;
    this.context = context;
    this.code = code;
    this.task = task;
  }

  public final void run()
  {
    if (l.a(this.owner.ac.b)) {
      this.owner.ac.l = d.a(this.owner.ac.b, this.owner.c, z[1], this.context);
    }
    if (l.a(this.owner.ac.h)) {
      this.owner.ac.m = d.a(this.owner.ac.h, this.owner.c, z[0], this.context);
    }
    // Both values must pass. A field skipped above keeps whatever value it held before this run,
    // so stale values count too.
    if ((!ac.a(this.owner.ac.l)) && (!ac.a(this.owner.ac.m)))
    {
      ServiceInterface.a(this.owner.c, this.code, this.context);
      h.access$3400(this.owner, this.task, this.context);
      return;
    }
    ServiceInterface.a(this.owner.c, 1014, this.context);
  }
}
