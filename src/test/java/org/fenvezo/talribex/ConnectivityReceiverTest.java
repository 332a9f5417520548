/*
 * Drives the app's connectivity broadcast handling under Robolectric. toastAfter installs a fake
 * active network, sends the connectivity broadcast and reports which toast, if any, followed. The
 * single test shows that nothing is toasted until MainActivity is the top task, and that the
 * wording then depends on the network type.
 */
package org.fenvezo.talribex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String toastAfter(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // Clearing the toast record first makes the count and text below belong to this broadcast
        // alone, not to an earlier call.
        ShadowToast.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver's work runs on the main looper, so the looper has to be idled before the
        // toasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() == 0) {
            return null;
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type; only the type changes between the
        // cases below.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void toastsTheNetworkStateOnlyWhileTheAppIsInFront() {
        assertEquals(null, toastAfter(network(ConnectivityManager.TYPE_WIFI)));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertEquals("Wi-Fi connected", toastAfter(network(ConnectivityManager.TYPE_WIFI)));
        assertEquals("Connected", toastAfter(network(ConnectivityManager.TYPE_MOBILE)));
        // A null active network stands for having no connection at all.
        assertEquals("Disconnected", toastAfter(null));
    }
}
