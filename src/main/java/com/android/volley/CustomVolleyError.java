package com.android.volley;

public class CustomVolleyError extends AuthFailureError
{
  public CustomVolleyError()
  {
  }

  public CustomVolleyError(String paramString)
  {
    super(paramString);
  }

  public CustomVolleyError(NetworkResponse paramNetworkResponse)
  {
    super(paramNetworkResponse);
  }
}
