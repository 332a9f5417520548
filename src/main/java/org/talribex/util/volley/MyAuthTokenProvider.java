/*
 * Lets a background thread ask the user a yes/no question on the main thread, block until the
 * dialog is dismissed, then run the callable for the chosen answer. The protected method raises a
 * busy flag, posts the dialog to the main Looper and waits on this object's monitor; the dismiss
 * listener clears the flag and notifies. The caller must not be on the main thread, since the
 * dialog could never be shown while that thread waits.
 */
package org.talribex.util.volley;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.AuthTokenProvider;

import java.util.concurrent.Callable;

import org.talribex.util.app.MyAlertDialog;

public abstract class MyAuthTokenProvider extends AuthTokenProvider {

	private MyAlertDialog mDialog;

	private boolean mMakeDecisionInProgress;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mPositiveClicked;

	public MyAuthTokenProvider(Context context) {
		mContext = context;
	}

	private void waitForMakeDecision() {
		// Looping on the flag covers spurious wakeups and swallowed interrupts; callers must hold
		// this object's monitor.
		while (mMakeDecisionInProgress) {
			try {
				this.wait();
			} catch (InterruptedException ignore) {
			}
		}
	}

	// Shows a dialog and blocks until it is dismissed, then runs the matching callable
	protected <V> V waitForMakeDecision(final int messageId, Callable<V> onPositiveClickCallable,
			Callable<V> onNegativeClickCallable) throws Exception {
		// Set before posting so the wait below cannot slip through before the dialog appears. A
		// dialog closed without a button counts as the negative choice.
		mMakeDecisionInProgress = true;
		mPositiveClicked = false;
		// interact w/ the user
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// One dialog is reused across questions; its message and listeners are replaced
				// each time.
				if (mDialog == null) {
					mDialog = new MyAlertDialog(mContext);
				}
				mDialog.setMessage(messageId);
				mDialog.setPositiveButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPositiveClicked = true;
					}
				});
				mDialog.setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPositiveClicked = false;
						noAttemptRemaining();
					}
				});
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Locking here makes notifyAll legal and orders the flag update with the
						// waiting thread's check.
						synchronized (MyAuthTokenProvider.this) {
							mMakeDecisionInProgress = false;
							MyAuthTokenProvider.this.notifyAll();
						}
					}
				});
				mDialog.show();
			}
		});

		synchronized (this) {
			waitForMakeDecision();
			if (mPositiveClicked) {
				if (onPositiveClickCallable != null) {
					return onPositiveClickCallable.call();
				}
			} else {
				if (onNegativeClickCallable != null) {
					return onNegativeClickCallable.call();
				}
			}
			// Reached when the callable for the chosen answer is null.
			return null;
		}
	}
}
