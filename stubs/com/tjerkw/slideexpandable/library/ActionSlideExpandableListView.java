/*
 * Stand-in for the slide-expandable list the app uses: a load-more list whose rows open an area
 * (id expandable) when their toggle (id expandable_toggle_button) is tapped, one row at a time,
 * and report taps on the action buttons inside to a listener with the adapter position.
 */
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.costum.android.widget.LoadMoreListView;

import org.talribex.R;

public class ActionSlideExpandableListView extends LoadMoreListView {

    public interface OnActionClickListener {
        void onClick(View itemView, View clickedView, int position);
    }

    private OnActionClickListener mListener;
    private int[] mButtonIds = new int[0];
    private int mExpandedPosition = -1;

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        mListener = listener;
        mButtonIds = buttonIds;
    }

    /** Closes the open row. */
    public void collapse() {
        mExpandedPosition = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View expandable = getChildAt(i).findViewById(R.id.expandable);
            if (expandable != null) {
                expandable.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new Rows(adapter));
        if (adapter instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) adapter).setLoadMoreListView(this);
        }
    }

    /** The adapter's rows, each given its toggle and its action buttons; they filter as the adapter does. */
    private class Rows implements ListAdapter, Filterable {
        private final ListAdapter mAdapter;

        Rows(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View row = mAdapter.getView(position, convertView, parent);
            final View expandable = row.findViewById(R.id.expandable);
            View toggle = row.findViewById(R.id.expandable_toggle_button);
            if (expandable != null) {
                // Shows or hides the area at once, while the library's own list slides it open and
                // shut with an animation.
                expandable.setVisibility(position == mExpandedPosition ? View.VISIBLE : View.GONE);
            }
            if (toggle != null && expandable != null) {
                toggle.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        boolean open = mExpandedPosition != position;
                        collapse();
                        if (open) {
                            mExpandedPosition = position;
                            expandable.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            for (int id : mButtonIds) {
                View button = row.findViewById(id);
                if (button != null) {
                    button.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onClick(row, v, position);
                            }
                        }
                    });
                }
            }
            return row;
        }

        public Filter getFilter() {
            return mAdapter instanceof Filterable ? ((Filterable) mAdapter).getFilter() : null;
        }

        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        public int getCount() {
            return mAdapter.getCount();
        }

        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
