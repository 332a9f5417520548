/* Plain stand-in for a JPush SDK internal that cn/jpush/android/a/i.java and j.java call: no push server exists here, so it downloads and reports nothing. */
package cn.jpush.android.a;

import android.content.Context;

final class d {

    static boolean a(String resources, Context context, String baseUrl, String messageId, boolean fullScreen) {
        return false;
    }

    static String a(String url, String messageId, String suffix, Context context) {
        return null;
    }
}
