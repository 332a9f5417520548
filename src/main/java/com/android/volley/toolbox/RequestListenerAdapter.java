/*
 * Base RequestListener whose callbacks all do nothing, so a subclass overrides only the request
 * events it cares about.
 */
package com.android.volley.toolbox;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public abstract class RequestListenerAdapter<T> implements RequestListener<T> {

	private static final String TAG = RequestListenerAdapter.class
			.getSimpleName();

	@Override
	public void onStartRequest(final Request<T> request) {
	}

	@Override
	public void onErrorResponse(final Request<T> request,
			final VolleyError error) {
	}

	@Override
	public void onResponse(final Request<T> request, final T response) {
	}

	@Override
	public void onRequestFinished(final Request<T> request, final String status) {
	}

	/**
	 * Empty hook for a finished cursor load; the adapter is passed in so an override can act on it
	 * directly.
	 */
	@SuppressWarnings("unused")
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data,
			final CursorAdapter adapter) {
	}

	/**
	 * Empty counterpart for a loader reset, likewise given the adapter.
	 */
	@SuppressWarnings("unused")
	public void onLoaderReset(final Loader<Cursor> loader,
			final CursorAdapter adapter) {
	}

}
