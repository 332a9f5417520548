/*
 * Joins the success and error listeners so that one object can receive both outcomes of a request.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;

public interface Callback<T>
	extends Response.Listener<T>, Response.ErrorListener
{

}
