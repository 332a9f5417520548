/*
 * Base for list fragments that swap the stock ListView of the Sherlock list fragment for a
 * pull-to-refresh view built by the subclass, whose inner list is expected to be a
 * LoadMoreListView. Pull-to-refresh and load-more requests go through Volley into the list
 * adapter, which must be a VolleyCursorClient. The two listener adapters then set whether more
 * pages exist and end the refresh or load-more state. Calls to setRefreshing made before the view
 * exists are queued and run in onResume, and an AnimationTextView in the progress container shows
 * an animated loading or error image.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyCursorClient;
import com.costum.android.widget.LoadMoreListView;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends
        RoboSherlockListFragment {
	
	/**
	 * Used with the layout from super.onCreateView to find its empty-text view.
	 */
	static final int INTERNAL_EMPTY_ID = 0x00ff0001;
	
	/**
	 * ID of the progress container in that layout; its children are replaced by mLoadingView.
	 */
	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;

    boolean mExecutingActions;
    ArrayList<Runnable> mPendingActions;
    /**
     * Reusable copy buffer for queued actions; it only grows, and its entries are cleared one by
     * one after each run.
     */
    Runnable[] mTmpActions;

    ListView mList;
    /**
     * Remembered so a loading view made later in onCreateView shows the same state.
     */
    boolean mIsError;
    AnimationTextView mLoadingView;

    /**
     * For pull-to-refresh loads: updates hasNext from the response, then ends the refresh
     * animation when the request finishes.
     */
    protected final RequestListenerAdapter<IResponse<List>> mRefreshRequestListenerAdapter = new RequestListenerAdapter<IResponse<List>>() {

        @Override
        public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
            setListHasNext(response);
        }

        @Override
        public void onRequestFinished(Request<IResponse<List>> request, String tag) {
            onRefreshComplete();
        }

    };

    /**
     * Same as the refresh listener, but ends the load-more footer state instead.
     */
    protected final RequestListenerAdapter<IResponse<List>> mLoadMoreRequestListenerAdapter = new RequestListenerAdapter<IResponse<List>>() {

        @Override
        public void onResponse(Request<IResponse<List>> request, IResponse<List> response) {
            setListHasNext(response);
        }

        @Override
        public void onRequestFinished(Request<IResponse<List>> request, String tag) {
            onLoadMoreComplete();
        }

    };

    private T mPullToRefreshListView;

    protected void setListHasNext(IResponse<List> response) {
        if (response.isOk()) {
            List list = response.getData();
            // An empty page means no further pages: a response with 0 items sets hasNext to false,
            // one with 5 items sets it to true. Failed responses leave the flag as it was.
            boolean hasNext = list.size() > 0;

            ListAdapter listAdapter = getListAdapter();
            // Only adapters that are LoadMoreAdapters are told; any other adapter type is skipped.
            if (listAdapter instanceof LoadMoreListView.LoadMoreAdapter) {
                LoadMoreListView.LoadMoreAdapter loadMoreAdapter = (LoadMoreListView.LoadMoreAdapter) listAdapter;
                loadMoreAdapter.setHasNext(hasNext);
            }
        }
    }


    private final PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Casts to PullToRefreshListView, so T must be that type or a subclass for refreshes
            // to reach onRefresh.
            PullToRefreshBaseListFragment.this.onRefresh((PullToRefreshListView) refreshView);
        }

    };

    private final LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            PullToRefreshBaseListFragment.this.onLoadMore();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup progressContainer = (ViewGroup) layout.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
        // The stock progress content is dropped and replaced by the animated loading view.
        progressContainer.removeAllViews();
        mLoadingView = new AnimationTextView(getActivity());
        // Applies any error state set before the view existed to the new loading view.
        setError(mIsError);
        progressContainer.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView emptyView = (TextView) layout.findViewById(INTERNAL_EMPTY_ID);
        // Puts the empty image above and its text image below the empty view's own text, then
        // centers the view.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list_fragment_empty, 0, R.drawable.list_fragment_empty_text);
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 替换PullToRefreshListView
        ListView lv = (ListView) layout.findViewById(android.R.id.list);
        ViewGroup parent =(ViewGroup)lv.getParent();
        int lvIndex = parent.indexOfChild(lv);
        // The stock list is removed, but its index and layout params are kept so the
        // pull-to-refresh view takes exactly its place.
        parent.removeViewAt(lvIndex);

        mPullToRefreshListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
        // mList is the inner list of the pull-to-refresh view, not the stock list removed above.
        mList = (ListView) mPullToRefreshListView.getRefreshableView();

        configListView(mList);

        parent.addView(mPullToRefreshListView, lvIndex, lv.getLayoutParams());

        return layout;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        setEmptyText("");
	}

	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Subclasses whose inner list is not a LoadMoreListView must override this, since the cast
     * would fail.
     */
    protected void configListView(ListView listView) {
        ((LoadMoreListView) listView).setOnLoadMoreListener(mOnLoadMoreListener);
    }

    public final T getPullToRefreshListView() {
        return mPullToRefreshListView;
    }

    public void onRefresh(PullToRefreshListView refreshView) {
        // Reloads the adapter's data through Volley; the refresh listener then updates hasNext and
        // ends the refresh.
        Volley.with(getActivity()).load().into((VolleyCursorClient) getListAdapter(), mRefreshRequestListenerAdapter);
    }

    public void onLoadMore() {
        // Appends the next page to the adapter's data rather than replacing it.
        Volley.with(getActivity()).load().appendInto((VolleyCursorClient) getListAdapter(), mLoadMoreRequestListenerAdapter);
    }

    public void onLoadMoreComplete() {
        if (mList != null) {
            ((LoadMoreListView) mList).onLoadMoreComplete();
        }
    }

    public void setHasNext(boolean hasNext) {
        if (mList != null) {
            ((LoadMoreListView) mList).setHasNext(hasNext);
        }
    }

    public final void onRefreshComplete() {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void setListShown(boolean shown) {
        // mList有可能为null，因为它是在onCreateView方法中才被创建的
        if (mList != null) {
            super.setListShown(shown);
        }
    }

    public final void setRefreshing(final boolean doScroll) {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.setRefreshing(doScroll);
        } else {
            // Before onCreateView the pull-to-refresh view does not exist, so the call is deferred
            // through execAction, which queues it until onResume when the fragment is not yet
            // resumed.
            execAction(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.setRefreshing(doScroll);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs actions queued while the fragment was not resumed, such as a deferred
        // setRefreshing.
        execPendingActions();
    }

    public void execAction(final Runnable action) {
        if (isResumed()) {
            action.run();
        } else {
            enqueueAction(action);
        }
    }

    public void enqueueAction(Runnable action) {
        // Locks on the fragment so queueing and the copy in execPendingActions do not interleave.
        synchronized (this) {
            if (mPendingActions == null) {
                mPendingActions = new ArrayList<Runnable>();
            }
            mPendingActions.add(action);
        }
    }

    public boolean execPendingActions() {
        if (mExecutingActions) {
            throw new IllegalStateException("Recursive entry to executePendingTransactions");
        }

        boolean didSomething = false;

        // Each pass copies and clears the queue under the lock, then runs the copies outside it,
        // so an action may queue more. The loop repeats until a pass finds the queue empty.
        while (true) {
            int numActions;

            synchronized (this) {
                if (mPendingActions == null || mPendingActions.size() == 0) {
                    break;
                }

                numActions = mPendingActions.size();
                // Example: 3 queued actions with a buffer of length 2 allocate a new buffer of 3;
                // a buffer of length 5 is reused, and toArray fills its first 3 slots.
                if (mTmpActions == null || mTmpActions.length < numActions) {
                    mTmpActions = new Runnable[numActions];
                }
                mPendingActions.toArray(mTmpActions);
                mPendingActions.clear();
            }

            mExecutingActions = true;
            for (int i = 0; i < numActions; i++) {
                mTmpActions[i].run();
                // Clears the slot so the buffer holds no reference to a finished action.
                mTmpActions[i] = null;
            }
            mExecutingActions = false;
            didSomething = true;
        }

        return didSomething;
    }

    public void notifyDataSetChanged() {
        ListAdapter listAdapter = getListAdapter();
        if (listAdapter != null) {
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }
    }

    /**
     * 子类如果需要监听{@link BaseAdapter#getCount()} == 0时的事，可以覆写此方法实现自己的需求
     * 
     * @param isEmpty {@code BaseAdapter#getCount() == 0}
     */
    protected void onListDataChanged(boolean isEmpty) {
    }

    public final DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Empty means no adapter or zero rows; the result is passed to onListDataChanged for
            // subclasses.
            boolean empty = getListAdapter() == null || getListAdapter().getCount() == 0;
            onListDataChanged(empty);
        }

        @Override
        public void onInvalidated() {
            boolean empty = getListAdapter() == null || getListAdapter().getCount() == 0;
            onListDataChanged(empty);
        }

    };

    protected void setError(boolean isError) {
        mIsError = isError;
        if (mLoadingView != null) {
            // The error state shows only the error image on top, while the loading state adds a
            // text image below the loading image. Through AnimationTextView the new drawables
            // start animating if the view is attached and shown.
            if (isError) {
                mLoadingView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.list_fragment_loading_error), null, null);
            } else {
                mLoadingView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.list_fragment_loading), null,
                        getResources().getDrawable(R.drawable.list_fragment_loading_text));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // View references are dropped and the adapter is detached from the list before the view
        // hierarchy is torn down.
        mLoadingView = null;
        mPullToRefreshListView = null;
        mList.setAdapter(null);
        mList = null;

        super.onDestroyView();
    }

}
