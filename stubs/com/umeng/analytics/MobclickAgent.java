/* Plain stand-in for Umeng analytics: takes the calls the app makes and sends nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    /**
     * Does nothing here, unlike Umeng's agent, which records the event for upload.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> values) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
