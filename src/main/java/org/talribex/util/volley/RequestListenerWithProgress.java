/*
 * Wraps another request listener and shows a progress dialog for the life of a request.
 * onStartRequest shows the in-progress message, onResponse shows the server's info and dismisses,
 * and onErrorResponse shows an info from the error body or a fallback. Cancelling the dialog
 * cancels the request. The ok runnable runs after dismissal on success, or at once when dialogs
 * are off. With dialogs on, onStartRequest must come first, since only it creates the dialog.
 */
package org.talribex.util.volley;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.RequestListenerDecorator;

import java.io.UnsupportedEncodingException;

import org.talribex.R;
import org.talribex.app.MyProgressDialog;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestListenerWithProgress<T> extends RequestListenerDecorator<IResponse<T>> {

	private static final String TAG = "RequestListenerWithProgress";

	protected String mDoingMessage, mErrorMessage;
	protected MyProgressDialog mMyProgressDialog;
	// The request now running, which cancelling the dialog cancels.
	private Request<IResponse<T>> mRequest;
	private Runnable mOkRunnable;
	private boolean mShowDialogs = true;
	private Context mContext;

	public boolean isShowDialogs() {
		return mShowDialogs;
	}

	/**
	 * Lets the ok action see the response: onResponse stores it before the action can run.
	 */
	public static abstract class MyOkRunnable<T> implements Runnable {
		protected IResponse mResponse;

		public void run() {
			this.run(mResponse);
		}

		public void setResponse(IResponse<T> response) {
			mResponse = response;
		}

		public abstract void run(IResponse<T> response);
	}

	public RequestListenerWithProgress(Context context, RequestListenerAdapter<IResponse<T>> requestListener, String doingMessage, String errorMessage,
			Runnable okRunnable) {
		super(requestListener);
		mContext = context;
		mDoingMessage = doingMessage;
		mErrorMessage = errorMessage;
		mOkRunnable = okRunnable;
	}

	public RequestListenerWithProgress(Context context, RequestListenerAdapter<IResponse<T>> requestListener, Runnable okRunnable) {
		// Uses the stock processing and failed strings as the messages.
		this(context, requestListener, context.getString(R.string.processing), context.getString(R.string.failed), okRunnable);
	}

	@Override
	public void onErrorResponse(final Request<IResponse<T>> request, VolleyError error) {
		super.onErrorResponse(request, error);
		if (isShowDialogs()) {

			String message = "";
			try {
				// The error body is decoded with the charset from its headers; a missing network
				// response raises NullPointerException, and the catches below fall back to
				// mErrorMessage.
				message = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));

				JSONObject errorJSONObject = new JSONObject(message);
				// A body that is not a JSON object or lacks info raises JSONException and also
				// falls back.
				String info = errorJSONObject.getString("info");
				mMyProgressDialog.setMessage(info);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage(), e);
				mMyProgressDialog.setMessage(mErrorMessage);
			} catch (NullPointerException e) {
				Log.e(TAG, e.getMessage(), e);
				mMyProgressDialog.setMessage(mErrorMessage);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
				mMyProgressDialog.setMessage(mErrorMessage);
			}
			mMyProgressDialog.dismissDelayed();
		}
	}

	@Override
	public void onRequestFinished(Request<IResponse<T>> request, String tag) {
		super.onRequestFinished(request, tag);
	}

	// 这里有response，有个hook，方便检测
	@Override
	public void onResponse(final Request<IResponse<T>> request, IResponse<T> response) {
		super.onResponse(request, response);

		if (mOkRunnable instanceof MyOkRunnable) {
			((MyOkRunnable) mOkRunnable).setResponse(response);
		}
		if (isShowDialogs()) {
			String message = response.getInfo();
			mMyProgressDialog.setMessage(message);

			// On success, an info longer than 10 characters, for example 11, keeps the dialog 4000
			// ms before the ok runnable; 10 or fewer use the default delay.
			if (response.isOk()) {
				// ok
				if (message != null && message.length() > 10)
					mMyProgressDialog.dismissDelayed(mOkRunnable, 4000);
				else {
					mMyProgressDialog.dismissDelayed(mOkRunnable);
				}
			} else {
				// A failed status closes the dialog without running the ok runnable.
				mMyProgressDialog.dismissDelayed();
			}
		} else if (mOkRunnable != null) {
			// Without dialogs the runnable runs at once, whatever the status.
			mOkRunnable.run();
		}
	}

	@Override
	public void onStartRequest(final Request<IResponse<T>> request) {

		mRequest = request;
		if (isShowDialogs()) {
			if (mMyProgressDialog == null) {
				mMyProgressDialog = new MyProgressDialog(mContext);
				mMyProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Reads the field, so the reused dialog cancels the latest request rather
						// than the one it was created for.
						mRequest.cancel();
					}
				});
			}
			mMyProgressDialog.setMessage(mDoingMessage);
			mMyProgressDialog.show();
		}
		super.onStartRequest(request);
	}

	public void setShowDialogs(boolean showDialogs) {
		mShowDialogs = showDialogs;
	}
}
