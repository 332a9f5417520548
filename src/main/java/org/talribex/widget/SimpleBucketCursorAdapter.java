/*
 * Shows a cursor's items bucketSize to a list row, in one LinearLayout of equal-width cells.
 * getCount works in rows, while getItem takes an item position and moves the shared cursor. Each
 * row view is built once with all its cells and then rebound, and cells past the last item are
 * hidden.
 */
package org.talribex.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.LoadMoreCursorAdapter;

/**
 * A cursor's items bucketSize to a list row, side by side in equal cells; a short last row keeps
 * its empty cells. Item positions are cursor positions; list positions count rows.
 */
public abstract class SimpleBucketCursorAdapter extends LoadMoreCursorAdapter {

	protected final Integer bucketSize;

	private final Activity mActivity;

	public SimpleBucketCursorAdapter(Context context, Cursor c, Activity activity, Integer bucketSize) {
		super(context, c, 0, null);
		mActivity = activity;
		this.bucketSize = bucketSize;
	}

	protected abstract int getItemLayout();

	protected abstract ViewHolder getItemViewHolder(View view);

	/** The number of items. */
	public int getRealCount() {
		Cursor cursor = getCursor();
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public int getCount() {
		// This rounds up: 7 items in buckets of 3 make (7 + 2) / 3 = 3 rows, and no cursor makes
		// 0.
		return (getRealCount() + bucketSize - 1) / bucketSize;
	}

	/** The cursor, standing on the item at this item position. */
	@Override
	public Object getItem(int itemPosition) {
		Cursor cursor = getCursor();
		// There is no null check here, so this needs a cursor; the returned cursor is the same
		// shared instance, moved.
		cursor.moveToPosition(itemPosition);
		return cursor;
	}

	@Override
	public long getItemId(int row) {
		// The row index itself serves as the id.
		return row;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout rowView = (LinearLayout) convertView;
		if (rowView == null) {
			rowView = new LinearLayout(mActivity);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			for (int i = 0; i < bucketSize; i++) {
				// Every cell gets a width of 0 and a weight of 1, so bucketSize cells split the
				// row evenly.
				View cell = inflater.inflate(getItemLayout(), rowView, false);
				// The holder is not kept here, because the ViewHolder constructor stores it as the
				// cell's tag, which is where the rebinding below reads it.
				getItemViewHolder(cell);
				rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		for (int i = 0; i < bucketSize; i++) {
			View cell = rowView.getChildAt(i);
			// Row 2 with buckets of 3 holds items 6, 7 and 8; with 7 items only item 6 is bound.
			int item = row * bucketSize + i;
			if (item < getRealCount()) {
				cell.setVisibility(View.VISIBLE);
				((ViewHolder) cell.getTag()).populateView(item, (Cursor) getItem(item));
			} else {
				// INVISIBLE rather than GONE keeps the empty cells' space, so a short last row
				// lines up with the full ones.
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return rowView;
	}
}
