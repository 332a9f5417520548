/*
 * Runs a task at once on Wi-Fi; on no network or any other type it shows a dialog first and runs
 * the task only from its positive button.
 */
package org.talribex.util.app;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.talribex.R;

/**
 * Guards downloads and streams: on Wi-Fi the task runs at once, on any other network only after
 * the user agrees.
 */
public class MyNetworkTypeFilter {

	public static void filter(Context context, final Runnable task) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null active network means no connection, and that also goes to the dialog.
		if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
			task.run();
			return;
		}
		// In this branch the task runs later from the click, not before filter returns.
		new MyAlertDialog(context).setMessage(R.string.not_on_wifi).setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				task.run();
			}
		}).setNegativeButton(null).show();
	}
}
