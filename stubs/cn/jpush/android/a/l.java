/* Plain stand-in for a JPush SDK internal that cn/jpush/android/a/i.java and j.java call: no push server exists here, so it downloads and reports nothing. */
package cn.jpush.android.a;

final class l {

    /** Whether the text is a usable address. */
    static boolean a(String url) {
        return false;
    }
}
