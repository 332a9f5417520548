/*
 * Supplies the list view for the base pull-to-refresh list fragment, swapping in an
 * ActionSlideExpandableListView as the refreshable list.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

/**
 * A pull-to-refresh list fragment whose list loads more at its end and opens its rows
 * (ActionSlideExpandableListView).
 */
public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		PullToRefreshListView view = new PullToRefreshListView(getActivity()) {
			@Override
			protected android.widget.ListView createListView(android.content.Context context, android.util.AttributeSet attrs) {
				// Overriding createListView is what makes the wrapper's refreshable view, and so
				// getRefreshableView(), this expandable list rather than a plain ListView.
				return new ActionSlideExpandableListView(context, attrs);
			}
		};
		// TabFragment finds the list of the shown tab by this tag.
		view.setTag(R.id.pulltorefreshlistview);
		return view;
	}
}
