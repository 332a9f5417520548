/*
 * Single-method callback contract that receives a GsonObjectRequest when a request starts.
 */
package com.android.volley.toolbox;

public interface OnRequestStartListener {

	public void onRequestStart(final GsonObjectRequest request);

}
