/*
 * Holds a server reply's info message, numeric status and typed payload; isOk treats only status 1
 * as success.
 */
package org.talribex.util.volley;

import com.android.volley.toolbox.IResponse;

public class MyVolleyResponse<T> implements IResponse {
	private String info;
	private int status;

	@Override
	public String getInfo() {
		return info;
	}

	private T data;

	@Override
	public boolean isOk() {
		return status == 1;
	}

	@Override
	public Object getData() {
		return data;
	}
}
