/*
 * Splits one cursor into groups in memory when it is set. It then serves the list by moving that
 * shared cursor to the row a group or child asks for and copying column strings into the row's
 * TextViews. The page, loader id, URI, request and type fields are only stored for the
 * VolleyCursorClient side and play no part in what is shown.
 */
package org.fenvezo.talribex.arts.book;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.VolleyCursorClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * An expandable list of one flat cursor: its rows grouped by the value of groupColumn, each group
 * shown from its first row. Columns go to views as in a SimpleCursorTreeAdapter.
 */
public class MySimpleCursorTreeAdapter extends BaseExpandableListAdapter implements VolleyCursorClient {

	private final LayoutInflater mInflater;
	private final int mGroupLayout, mChildLayout;
	private final String[] mGroupFrom, mChildFrom;
	private final int[] mGroupTo, mChildTo;
	private final String mGroupColumn;
	/** The cursor positions of each group's rows. */
	private final List<List<Integer>> mGroups = new ArrayList<List<Integer>>();
	private Cursor mCursor;

	private int page;
	private String uri;
	private int mLoaderId = -1;
	private Uri mContentUri;
	private Request<?> request;
	private Type mType;

	public MySimpleCursorTreeAdapter(Context context, Cursor cursor, int groupLayout, String[] groupFrom,
			int[] groupTo, int childLayout, String[] childFrom, int[] childTo, String groupColumn) {
		mInflater = LayoutInflater.from(context);
		mGroupLayout = groupLayout;
		mGroupFrom = groupFrom;
		mGroupTo = groupTo;
		mChildLayout = childLayout;
		mChildFrom = childFrom;
		mChildTo = childTo;
		mGroupColumn = groupColumn;
		changeCursor(cursor);
	}

	@Override
	public Cursor getCursor() {
		return mCursor;
	}

	@Override
	public void changeCursor(Cursor newCursor) {
		// The old cursor is closed when it is replaced, so this adapter owns every cursor given to
		// it; passing the same cursor again keeps it open.
		if (mCursor != null && mCursor != newCursor) {
			mCursor.close();
		}
		mCursor = newCursor;
		mGroups.clear();
		if (newCursor != null) {
			List<String> values = new ArrayList<String>();
			int column = newCursor.getColumnIndexOrThrow(mGroupColumn);
			// Walks every row once, stopping where moveToPosition fails. Groups follow the order
			// in which their values first appear. Example: group values A, B, A on rows 0 to 2
			// give the groups [0, 2] and [1]. A null value forms a group of its own.
			for (int row = 0; newCursor.moveToPosition(row); row++) {
				String value = newCursor.getString(column);
				int group = values.indexOf(value);
				if (group < 0) {
					values.add(value);
					mGroups.add(new ArrayList<Integer>());
					group = values.size() - 1;
				}
				mGroups.get(group).add(row);
			}
		}
		// Also runs for a null cursor, which leaves no groups.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The list may ask for a group it was told to expand before the rows came.
		return groupPosition < mGroups.size() ? mGroups.get(groupPosition).size() : 0;
	}

	@Override
	public Cursor getGroup(int groupPosition) {
		// Each call moves the one shared cursor, so its columns must be read before the next
		// getGroup or getChild.
		mCursor.moveToPosition(mGroups.get(groupPosition).get(0));
		return mCursor;
	}

	/** The cursor, standing on the child's row. */
	@Override
	public Cursor getChild(int groupPosition, int childPosition) {
		mCursor.moveToPosition(mGroups.get(groupPosition).get(childPosition));
		return mCursor;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group's position is its id, so ids follow the grouping rather than any column.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Cursor cursor = getChild(groupPosition, childPosition);
		// The cursor must have an _id column; getColumnIndexOrThrow throws otherwise.
		return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is bound again as it is; only a missing one is inflated from the group
		// layout.
		return bind(convertView != null ? convertView : mInflater.inflate(mGroupLayout, parent, false),
				getGroup(groupPosition), mGroupFrom, mGroupTo);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return bind(convertView != null ? convertView : mInflater.inflate(mChildLayout, parent, false),
				getChild(groupPosition, childPosition), mChildFrom, mChildTo);
	}

	private static View bind(View view, Cursor cursor, String[] from, int[] to) {
		// Each from column goes to the TextView whose id sits at the same index of to, so to needs
		// at least as many entries as from.
		for (int i = 0; i < from.length; i++) {
			((TextView) view.findViewById(to[i])).setText(cursor.getString(cursor.getColumnIndexOrThrow(from[i])));
		}
		return view;
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public int getLoaderId() {
		return mLoaderId;
	}

	public void setLoaderId(int loaderId) {
		mLoaderId = loaderId;
	}

	public Uri getContentUri() {
		return mContentUri;
	}

	public void setContentUri(Uri contentUri) {
		mContentUri = contentUri;
	}

	public int getPage() {
		return page;
	}

	public int nextPage() {
		// Increments first. The page starts at 0 and resetPage sets 1, so a call after resetPage
		// returns 2.
		return ++page;
	}

	public void resetPage() {
		page = 1;
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type type) {
		mType = type;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
