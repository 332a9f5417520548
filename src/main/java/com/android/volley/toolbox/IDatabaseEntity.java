/*
 * An entity that turns itself into ContentValues and inserts itself into a content provider;
 * GsonObjectRequest calls that insert for persisted data that is not a list.
 */
package com.android.volley.toolbox;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public interface IDatabaseEntity extends IEntity
{
	public ContentValues toContentValues();

	public Uri insertToContentProvider(Context context);
}
