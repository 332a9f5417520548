/*
 * Cursor-backed list adapter that also stores whether more items can be loaded, serving the
 * LoadMoreListView paging contract.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.database.Cursor;

import com.costum.android.widget.LoadMoreListView;

public class LoadMoreCursorAdapter extends AbstractCursorAdapter implements
		LoadMoreListView.LoadMoreAdapter {

	private boolean mHasNext;
	private LoadMoreListView mLoadMoreListView;

	public LoadMoreCursorAdapter(final Context context, final Cursor c,
			final int resource,
			final Class<? extends ViewHolder> viewHolderClass) {
		super(context, c, resource, viewHolderClass);
	}

	@Override
	public boolean hasNext() {
		return mHasNext;
	}

	@Override
	public void setHasNext(final boolean hasNext) {
		this.mHasNext = hasNext;
		// Before a list view is attached, the flag is only stored here. Attaching one later does
		// not push the stored value to it.
		if (mLoadMoreListView != null) {
			mLoadMoreListView.setHasNext(hasNext);
		}
	}

	@Override
	public void setLoadMoreListView(final LoadMoreListView loadMoreListView) {
		this.mLoadMoreListView = loadMoreListView;
	}

}
