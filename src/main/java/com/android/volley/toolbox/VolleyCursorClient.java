/*
 * Contract for an object that holds a Cursor together with a Volley request, loader id, content
 * Uri, uri string, page counter and reflective Type, exposed through paired getters and setters.
 */
package com.android.volley.toolbox;

import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request;

import java.lang.reflect.Type;

public interface VolleyCursorClient {

	public Cursor getCursor();

	public void changeCursor(final Cursor newCursor);

	public Request getRequest();

	public void setRequest(final Request request);

	public int getLoaderId();

	public void setLoaderId(final int loaderId);

	public Uri getContentUri();

	public void setContentUri(final Uri contentUri);

	public int getPage();

	public int nextPage();

	public void resetPage();

	public Type getType();

	public void setType(final Type type);

	public String getUri();

	public void setUri(final String uri);
}
