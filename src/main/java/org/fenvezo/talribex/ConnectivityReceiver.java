/*
 * Connectivity broadcast receiver, registered by TalribexApplication, that shows the shared
 * injected Toast with a Wi-Fi, connected or disconnected message, but only while this app's task
 * is in front.
 */
package org.fenvezo.talribex;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.List;

import roboguice.RoboGuice;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isAppInForeground(context)) {
	        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        Toast toast = RoboGuice.getInjector(context).getInstance(Toast.class);
	        // No active network means disconnected, and any active type other than Wi-Fi, such as
	        // mobile data, counts as plain connected.
	        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	        	toast.setText(R.string.wifi_connected);
		        toast.show();
	        } else if (networkInfo != null) {
	        	toast.setText(R.string.connected);
		        toast.show();
	        } else {
	        	toast.setText(R.string.disconnect);
		        toast.show();
	        }
		}
	}
	
	public static boolean isAppInForeground(Context context) {
		// Only the most recent task is requested. The app counts as being in the foreground when
		// that task's top activity belongs to this package, compared without regard to case.
		List<ActivityManager.RunningTaskInfo> task = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		if (task.isEmpty()) {
			return false;
		} else {
			return task.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
		}
	}
}
