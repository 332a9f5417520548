/* Plain stand-in for a JPush SDK internal that cn/jpush/android/a/i.java and j.java call: no push server exists here, so it downloads and reports nothing. */
package cn.jpush.android.c;

public class ac {

    public static boolean a(String text) {
        return text == null || text.length() == 0;
    }
}
