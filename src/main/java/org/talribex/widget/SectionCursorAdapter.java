/*
 * Reads the group column of a cursor in order and builds parallel lists of sections, one for each
 * run of equal values. Headers are placed in the list between rows. Every list position maps to a
 * section and a cursor row by scanning these lists. The lists are rebuilt whenever the cursor is
 * swapped or the data changes, and getView inflates a header or child layout according to
 * isHeader.
 */
package org.talribex.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.LoadMoreCursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor's rows in sections: a new section starts where the value of getGroupColumn() changes,
 * headed by getCustomGroup(value). List positions count the headers; cursor positions do not.
 */
public abstract class SectionCursorAdapter extends LoadMoreCursorAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CHILD = 1;

	protected final Context mContext;

	/** Per section: its title, the list position of its header, its first cursor position, its size. */
	private final List<String> mTitles = new ArrayList<String>();
	/**
	 * The four lists always have the same length and are cleared and refilled together in
	 * findSections.
	 */
	private final List<Integer> mHeaderPositions = new ArrayList<Integer>();
	private final List<Integer> mFirstRows = new ArrayList<Integer>();
	private final List<Integer> mCounts = new ArrayList<Integer>();

	public SectionCursorAdapter(Context context, Cursor c) {
		super(context, c, 0, null);
		mContext = context;
		// This builds the sections for the initial cursor, which may be null, leaving them empty.
		findSections(c);
	}

	public abstract int getHeaderRes();

	public abstract String getGroupColumn();

	public abstract ViewHolder getChildrenViewHolder(View view);

	public abstract int getChildrenRes();

	public abstract ViewHolder getGroupViewHolder(View view);

	/** The section title for a value of the group column. */
	public abstract String getCustomGroup(String value);

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		Cursor old = super.swapCursor(newCursor);
		// The old cursor is returned unchanged from super, so the caller still decides whether to
		// close it.
		findSections(newCursor);
		return old;
	}

	private void findSections(Cursor cursor) {
		mTitles.clear();
		mHeaderPositions.clear();
		mFirstRows.clear();
		mCounts.clear();
		// A null or closed cursor leaves no sections, and getCount adds nothing for headers.
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		int column = cursor.getColumnIndexOrThrow(getGroupColumn());
		String last = null;
		// moveToPosition returns false past the last row, which ends the loop; this moves the
		// cursor's shared position.
		for (int row = 0; cursor.moveToPosition(row); row++) {
			String value = cursor.getString(column);
			// Only neighbouring rows are compared, so a value that comes back after another value
			// starts a new section with the same title.
			if (row == 0 || !value.equals(last)) {
				mTitles.add(getCustomGroup(value));
				// A header sits after all earlier rows and headers. For values A, A, B: row 0
				// opens A with its header at 0, and rows 0 and 1 sit at 1 and 2. Row 2 opens B
				// with 2 titles, so its header is at 2 + 2 - 1 = 3, and the row sits at 4.
				mHeaderPositions.add(row + mTitles.size() - 1);
				mFirstRows.add(row);
				mCounts.add(0);
				last = value;
			}
			int section = mCounts.size() - 1;
			// Every row, including the one that opened the section, adds one to the count of the
			// latest section.
			mCounts.set(section, mCounts.get(section) + 1);
		}
	}

	/** A requeried cursor may hold other rows: the sections are found again. */
	@Override
	public void notifyDataSetChanged() {
		// Sections are recomputed before super notifies, so observers already see the new
		// positions.
		findSections(getCursor());
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		Cursor cursor = getCursor();
		// Rows plus one header per section; the A, A, B example gives 3 + 2 = 5.
		return cursor == null ? 0 : cursor.getCount() + mTitles.size();
	}

	/** The section of the list position. */
	public int getSectionForPosition(int position) {
		int section = 0;
		// This is a linear scan for the last header at or before the position; with no sections it
		// returns 0.
		while (section + 1 < mHeaderPositions.size() && mHeaderPositions.get(section + 1) <= position) {
			section++;
		}
		return section;
	}

	/** The list position of the section's header. */
	public int getPositionForSection(int section) {
		return mHeaderPositions.get(section);
	}

	public int getCountForSection(int section) {
		return mCounts.get(section);
	}

	/** The index of the row within its section, -1 for a header. */
	public int getPositionInSectionForPosition(int position) {
		// In the A, A, B example, position 4 is in section 1 with its header at 3, giving 0;
		// position 3 itself gives -1.
		return position - getPositionForSection(getSectionForPosition(position)) - 1;
	}

	/** The cursor position of the list position; a header gives its section's first row. */
	public int getItemPositionForPosition(int position) {
		int section = getSectionForPosition(position);
		// The -1 of a header is clamped to 0, so a header maps to the first row of its section.
		return mFirstRows.get(section) + Math.max(0, getPositionInSectionForPosition(position));
	}

	public boolean isHeader(int position) {
		return mHeaderPositions.contains(position);
	}

	/** The title of the section holding the row with this _id, or null. */
	public String getSectionForId(long id) {
		Cursor cursor = getCursor();
		if (cursor != null) {
			int column = cursor.getColumnIndexOrThrow("_id");
			for (int row = 0; cursor.moveToPosition(row); row++) {
				if (cursor.getLong(column) == id) {
					// sectionsUpTo counts the sections starting at or before the row, so one less
					// is the index of the row's section.
					return mTitles.get(sectionsUpTo(row) - 1);
				}
			}
		}
		return null;
	}

	private int sectionsUpTo(int row) {
		int count = 0;
		// Sections are in cursor order, so the count stops at the first one starting after the
		// row.
		while (count < mFirstRows.size() && mFirstRows.get(count) <= row) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Cursor cursor = getCursor();
		if (cursor != null) {
			// The single shared cursor is moved and returned, so a later getItem call moves it
			// again.
			cursor.moveToPosition(getItemPositionForPosition(position));
		}
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		Cursor cursor = (Cursor) getItem(position);
		// Headers report -1 as their id, and so does a null cursor.
		return cursor == null || isHeader(position) ? -1 : cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? TYPE_HEADER : TYPE_CHILD;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false lets the list ask isEnabled, which rules out the headers.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean header = isHeader(position);
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(header ? getHeaderRes() : getChildrenRes(), parent, false);
			holder = header ? getGroupViewHolder(view) : getChildrenViewHolder(view);
		} else {
			// The ViewHolder constructor stored the holder as the tag, and the two view types keep
			// header and child views from being swapped on reuse.
			holder = (ViewHolder) view.getTag();
		}
		if (header) {
			// A header gets its title as a one-row cursor with a single column named title.
			MatrixCursor title = new MatrixCursor(new String[]{"title"});
			title.addRow(new Object[]{mTitles.get(getSectionForPosition(position))});
			holder.populateView(position, title);
		} else {
			holder.populateView(position, (Cursor) getItem(position));
		}
		return view;
	}
}
