/*
 * Holds a row's view and tags the view with this holder, so adapters can get it back from a
 * recycled view and bind cursor data into it.
 */
package org.talribex.widget;

import android.database.Cursor;
import android.view.View;

/**
 * Holds the views of one row, and is kept as the row view's tag.
 */
public abstract class ViewHolder {

	protected final View view;

	public ViewHolder(View view) {
		this.view = view;
		// Adapters rely on this tag to find the holder again when a view is reused.
		view.setTag(this);
	}

	public abstract void populateView(Cursor cursor);

	/**
	 * Binds the row at this position; the cursor stands on the row's data.
	 */
	public void populateView(int position, Cursor cursor) {
		// By default the position is ignored; subclasses can override this to use it.
		populateView(cursor);
	}
}
