/*
 * The Gson target for replies made of status, info and data. isOk holds only for status 1, so any
 * other number, or a missing status left at 0, counts as failure.
 */
package com.android.volley.toolbox;

public class GsonResponse<T> implements IResponse
{
	private int status;

	private String info;

	private T data;

	public String getInfo()
	{
		return info;
	}

	public T getData()
	{
		return data;
	}

	public boolean isOk()
	{
		return status == 1;
	}

}
