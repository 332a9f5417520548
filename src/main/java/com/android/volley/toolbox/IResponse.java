/*
 * The envelope of a parsed reply: an ok flag, an info text and typed data. GsonObjectRequest
 * delivers the whole object to listeners.
 */
package com.android.volley.toolbox;

public interface IResponse<T>
{
	public boolean isOk();

	public String getInfo();

	public T getData();
}
