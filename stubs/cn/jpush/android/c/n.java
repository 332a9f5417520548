/* Plain stand-in for a JPush SDK internal that cn/jpush/android/a/i.java and j.java call: no push server exists here, so it downloads and reports nothing. */
package cn.jpush.android.c;

public class n {

    /** The page at the address, or null when it could not be had. */
    public static String a(String url, int retries, long timeoutMillis) {
        return null;
    }

    public static boolean a(String text) {
        return text == null || text.length() == 0;
    }
}
