/*
 * Bundles response, error, start and finish callbacks into one generic listener type.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

public interface RequestListener<T> extends Response.Listener<T>,
		Response.ErrorListener<T>, Request.StartListener<T>,
		Request.FinishListener<T> {
}
