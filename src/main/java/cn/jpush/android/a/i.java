/*
 * A worker thread whose run takes the string in task.ac.j and, when task.ac.i is set, calls n.a on
 * it up to four times, passes it to d.a, builds a path with k.a or k.b and hands the path and the
 * fetched text to m.a. A failed step reports 1014 (or 996 at the first check) through
 * ServiceInterface.a and returns. When every step succeeds, or when task.ac.i is false, it reports
 * the constructor's code and calls h.access$3400 with owner and task. The only field it writes is
 * task.ac.n.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class i extends Thread
{
  private static final String[] z;
  final Context context;
  final int code;
  final h owner;
  final h task;

  static
  {
    String[] strings = new String[2];
    strings[0] = decode("");
    strings[1] = decode("");
    z = strings;
  }

  // XOR with the repeating key 56, 96, 15, 3, 98
  private static String decode(String str)
  {
    char[] chars = str.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
      case 0:
        key = 56;
        break;
      case 1:
        key = 96;
        break;
      case 2:
        key = 15;
        break;
      case 3:
        key = 3;
        break;
      default:
        key = 98;
        break;
      }
      chars[index] = (char) (key ^ chars[index]);
    }
    return new String(chars).intern();
  }

  i(h owner, h task, Context context, int code)
  {
    this.owner = owner;
    this.task = task;
    this.context = context;
    this.code = code;
  }

  /**
   * Each exit reports through ServiceInterface.a under task.c: 996 when l.a(str1) is false, 1014
   * on a failed step, or this.code on success. Only the success paths go on to h.access$3400.
   */
  public final void run()
  {
    String str1 = this.task.ac.j;
    String str2 = this.task.c;
    if (!l.a(str1))
    {
      ServiceInterface.a(this.task.c, 996, this.context);
      return;
    }
    if (this.task.ac.i)
    {
      String str3 = null;
      boolean fetched = false;
      // try up to four times
      for (int i1 = 0; i1 < 4; i1++)
      {
        str3 = cn.jpush.android.c.n.a(str1, 5, 5000L);
        if (!cn.jpush.android.c.n.a(str3))
        {
          fetched = true;
          break;
        }
      }
      if (!fetched)
      {
        // After all tries fail, it reports 1014 and then 1021 with c.a.b's value for the source
        // string, and calls r.b before returning.
        ServiceInterface.a(str2, 1014, this.context);
        ServiceInterface.a(str2, 1021, cn.jpush.android.c.a.b(this.context, str1), this.context);
        cn.jpush.android.c.r.b();
        return;
      }
      int k = str1.lastIndexOf("") + 1;
      if (!d.a(this.task.ac.k, this.context, str1.substring(0, k), str2, this.task.f()))
      {
        cn.jpush.android.c.r.b();
        ServiceInterface.a(str2, 1014, this.context);
        return;
      }
      // task.f() picks the path: k.b plus the id plus z[1] when true, k.a plus the id otherwise.
      // Because str1 is reused, from here on it no longer holds the source string.
      if (this.task.f())
      {
        str1 = cn.jpush.android.c.k.b(this.context, str2) + str2 + z[1];
      }
      else
      {
        str1 = cn.jpush.android.c.k.a(this.context, str2) + str2;
      }
      if (!cn.jpush.android.c.m.a(str1, str3, this.context))
      {
        ServiceInterface.a(str2, 1014, this.context);
        return;
      }
      // Reached only when m.a succeeds with the built path and the fetched text; task.ac.n is set
      // to the path prefixed by z[0] before success is reported.
      this.task.ac.n = (z[0] + str1);
      ServiceInterface.a(str2, this.code, this.context);
      h.access$3400(this.owner, this.task, this.context);
      return;
    }
    ServiceInterface.a(str2, this.code, this.context);
    h.access$3400(this.owner, this.task, this.context);
  }
}
