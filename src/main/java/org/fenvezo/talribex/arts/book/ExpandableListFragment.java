/*
 * Wraps an ExpandableListView in a pull-to-refresh view built in onCreateView. A pull calls the
 * overridable onRefresh, and subclasses call onRefreshComplete when they are done. The adapter is
 * kept apart from the view, so it can be set before the view exists and outlasts the view's
 * destruction. Every method that reaches the view checks it for null first.
 */
package org.fenvezo.talribex.arts.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

/**
 * A fragment showing an expandable list that a pull refreshes.
 */
public class ExpandableListFragment extends RoboSherlockFragment implements ExpandableListView.OnChildClickListener {

	private PullToRefreshExpandableListView mList;

	private ExpandableListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new PullToRefreshExpandableListView(getActivity());
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				ExpandableListFragment.this.onRefresh(mList);
			}
		});
		mList.getRefreshableView().setOnChildClickListener(this);
		// Applies an adapter given before the view was created, or again after the view was
		// recreated.
		if (mAdapter != null) {
			mList.getRefreshableView().setAdapter(mAdapter);
		}
		return mList;
	}

	@Override
	public void onDestroyView() {
		// Dropped so that later calls from setters or refresh callbacks don't touch a destroyed
		// view.
		mList = null;
		super.onDestroyView();
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		mAdapter = adapter;
		if (mList != null) {
			mList.getRefreshableView().setAdapter(adapter);
		}
	}

	public ExpandableListView getListView() {
		return mList == null ? null : mList.getRefreshableView();
	}

	public void expandGroup(int groupPosition) {
		if (mList != null) {
			mList.getRefreshableView().expandGroup(groupPosition);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// False leaves the click unhandled, so the list does its default handling.
		return false;
	}

	public void onRefresh(PullToRefreshExpandableListView refreshView) {
	}

	public void onRefreshComplete() {
		if (mList != null) {
			mList.onRefreshComplete();
		}
	}
}
