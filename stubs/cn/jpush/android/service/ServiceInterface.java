/* Plain stand-in for a JPush SDK internal that cn/jpush/android/a/i.java and j.java call: no push server exists here, so it downloads and reports nothing. */
package cn.jpush.android.service;

import android.content.Context;

public class ServiceInterface {

    public static void a(String messageId, int code, Context context) {
    }

    public static void a(String messageId, int code, String detail, Context context) {
    }
}
