package com.android.volley.toolbox;

import android.content.Context;
import android.view.View;

/**
 * Holds one row view and its context. Subclasses bind an item of type T through populateViews.
 */
public abstract class ViewHolder<T> {

	protected final View view;
	protected final Context mContext;

	public ViewHolder(final Context context, final View convertView) {
		this.mContext = context;
		this.view = convertView;
	}

	public Context getContext() {
		return this.mContext;
	}

	/**
	 * Populate the view holder fields from the given item
	 * 
	 * @param t
	 *            the item to show
	 */
	public abstract void populateViews(final T t);

}
