/*
 * An abstract base that joins Volley's DefaultRetryPolicy with Request.HeadersProvider and adds no
 * members.
 */
package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public abstract class AuthTokenProvider extends DefaultRetryPolicy
	implements Request.HeadersProvider
{

}
