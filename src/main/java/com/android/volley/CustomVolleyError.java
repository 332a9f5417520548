/*
 * An AuthFailureError subtype whose message GsonObjectRequest.deliverError shows in a toast as it
 * is.
 */
package com.android.volley;

public class CustomVolleyError extends AuthFailureError
{
  public CustomVolleyError()
  {
  }

  public CustomVolleyError(String message)
  {
    super(message);
  }

  public CustomVolleyError(NetworkResponse response)
  {
    super(response);
  }
}
