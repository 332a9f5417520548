/* Plain stand-in for a JPush SDK internal that cn/jpush/android/a/i.java and j.java call: no push server exists here, so it downloads and reports nothing. */
package cn.jpush.android.a;

import android.content.Context;

public class h {

    /** The message's content. */
    public Message ac = new Message();

    /** The message id. */
    public String c;

    public static class Message {
        public String b;
        public String h;
        public boolean i;
        public String j;
        public String k;
        public String l;
        public String m;
        public String n;
    }

    /** Whether the message is shown full screen. */
    public boolean f() {
        return false;
    }

    static void access$3400(h owner, h task, Context context) {
    }
}
