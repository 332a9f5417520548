/*
 * Wraps another RequestListener and forwards each of the four request callbacks to it unchanged. A
 * subclass overrides single callbacks to add behaviour and can call super to keep the forwarding.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public abstract class RequestListenerDecorator<T> implements RequestListener<T> {

	private static final String TAG = RequestListenerDecorator.class
			.getSimpleName();

	/**
	 * May be null: every callback checks it first and then does nothing rather than throwing.
	 */
	private final RequestListener<T> mListener;

	public RequestListenerDecorator(final RequestListener<T> listener) {
		mListener = listener;
	}

	@Override
	public void onStartRequest(final Request<T> request) {
		if (mListener != null) {
			mListener.onStartRequest(request);
		}
	}

	@Override
	public void onResponse(final Request<T> request, final T response) {
		if (mListener != null) {
			mListener.onResponse(request, response);
		}
	}

	@Override
	public void onErrorResponse(final Request<T> request,
			final VolleyError error) {
		if (mListener != null) {
			mListener.onErrorResponse(request, error);
		}
	}

	@Override
	public void onRequestFinished(final Request<T> request, final String status) {
		if (mListener != null) {
			mListener.onRequestFinished(request, status);
		}
	}

}
