/*
 * Runs a caller-supplied job off the main thread through RoboAsyncTask while a progress dialog
 * shows a working message, then swaps that text for a success or error message and closes the
 * dialog one second later. onPreExecute builds or reuses the dialog, call runs the job, onSuccess
 * or onException set the final text, and onFinally schedules the dismiss on the main looper. The
 * dialog and the pending dismiss are shared state, so one instance can be executed again and reuse
 * its dialog.
 */
package org.talribex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import org.talribex.R;
import org.talribex.app.MyProgressDialog;

import roboguice.util.RoboAsyncTask;

public class MyRoboAsyncTask<ResultT> extends RoboAsyncTask<ResultT> {

	public interface MyResultRunnable<ResultT> {

		void onSuccess(ResultT result);
	};

	public interface MyRunnable<ResultT> {

		ResultT run() throws Exception;
	}

	private ProgressDialog mProgressDialog;
	/**
	 * Queued by onFinally with a delay, and cleared whenever the dialog is dismissed or a new run
	 * starts, so a stale dismiss never closes a later run's dialog.
	 */
	private Runnable mDialogDismiss = new Runnable() {

		@Override
		public void run() {
			mProgressDialog.dismiss();
		}
	};
	private final MyRunnable<ResultT> mRunnable;
	private MyResultRunnable<ResultT> mResultRunnable;
	protected String mOkMessage;
	protected String mDoingMessage;
	protected String mErrorMessage;

	private final Handler mMainHandler;

	public MyRoboAsyncTask(Context context, MyRunnable<ResultT> runnable) {

		super(context);
		mProgressDialog = null;
		mRunnable = runnable;
		// Bound to the context's main looper so the delayed dismiss always runs on the UI thread.
		mMainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Any message left null here is filled from a string resource the first time its getter is
	 * called.
	 */
	public MyRoboAsyncTask(Context context, MyRunnable<ResultT> runnable, String successMessage, String proceedingMessage, String errorMessage) {

		super(context);
		mProgressDialog = null;
		mRunnable = runnable;
		mOkMessage = successMessage;
		mDoingMessage = proceedingMessage;
		mErrorMessage = errorMessage;
		mMainHandler = new Handler(context.getMainLooper());
	}

	public MyRoboAsyncTask(Context context, MyRunnable<ResultT> runnable, MyResultRunnable<ResultT> resultRunnable) {

		super(context);
		mProgressDialog = null;
		mRunnable = runnable;
		mResultRunnable = resultRunnable;
		mMainHandler = new Handler(context.getMainLooper());
	}

	public MyRoboAsyncTask(Context context, MyRunnable<ResultT> runnable, MyResultRunnable<ResultT> resultRunnable, String successMessage, String proceedingMessage, String errorMessage) {

		super(context);
		mProgressDialog = null;
		mRunnable = runnable;
		mResultRunnable = resultRunnable;
		mOkMessage = successMessage;
		mDoingMessage = proceedingMessage;
		mErrorMessage = errorMessage;
		mMainHandler = new Handler(context.getMainLooper());
	}

	@Override
	public ResultT call() throws Exception {

		// Runs on the background thread; a thrown exception ends in onException instead of
		// onSuccess.
		return mRunnable.run();
	}

	public String getDoingMessage() {

		// The resource text is cached in the field, so later calls skip the lookup.
		if (null == mDoingMessage) {
			mDoingMessage = context.getString(R.string.processing);
		}
		return mDoingMessage;
	}

	public String getErrorMessage() {

		if (null == mErrorMessage) {
			mErrorMessage = context.getString(R.string.failed);
		}
		return mErrorMessage;
	}

	public String getOkMessage() {

		if (null == mOkMessage) {
			mOkMessage = context.getString(R.string.success);
		}
		return mOkMessage;
	}

	@Override
	protected void onException(Exception err) throws RuntimeException {

		if (null != mProgressDialog) {
			final String message = err.getMessage();
			err.printStackTrace();
			// The exception's own message is preferred; the generic error text is used only when
			// it has none.
			if (null == message) {
				mProgressDialog.setMessage(getErrorMessage());
			} else {
				mProgressDialog.setMessage(message);
			}
		}
	}

	@Override
	protected void onFinally() throws RuntimeException {

		if (null != mProgressDialog) {
			// Removing first keeps at most one dismiss pending, so the final message always stays
			// up for the full 1000 ms.
			mMainHandler.removeCallbacks(mDialogDismiss);
			mMainHandler.postDelayed(mDialogDismiss, 1000L);
		}
	}

	@Override
	protected void onInterrupted(final Exception e) {

		super.onInterrupted(e);
	}

	@Override
	protected void onPreExecute() throws Exception {

		// Built only on the first run of this instance; later runs show the same dialog again.
		if (null == mProgressDialog) {
			mProgressDialog = new MyProgressDialog(context, R.style.AlertDialogTalribex);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getDoingMessage());
			// A user-cancelled dialog drops its queued dismiss so it is not dismissed a second
			// time.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mMainHandler.removeCallbacks(mDialogDismiss);
				}
			});
		}
		// A dismiss still queued by an earlier run must not close this run's dialog.
		mMainHandler.removeCallbacks(mDialogDismiss);
		mProgressDialog.show();
	}

	@Override
	protected void onSuccess(ResultT t) throws Exception {

		// The result callback runs before the dialog text changes to the success message.
		if (null != mResultRunnable) {
			mResultRunnable.onSuccess(t);
		}
		if (null != mProgressDialog) {
			mProgressDialog.setMessage(getOkMessage());
		}
	}

	@Override
	protected void onThrowable(Throwable t) throws RuntimeException {

		super.onThrowable(t);
	}
}
