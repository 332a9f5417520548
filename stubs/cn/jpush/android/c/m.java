/* Plain stand-in for a JPush SDK internal that cn/jpush/android/a/i.java and j.java call: no push server exists here, so it downloads and reports nothing. */
package cn.jpush.android.c;

import android.content.Context;

public class m {

    public static boolean a(String path, String content, Context context) {
        return false;
    }
}
