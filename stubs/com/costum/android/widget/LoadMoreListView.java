/*
 * Stand-in for the load-more ListView the app uses: when the last row comes into view and more
 * may follow (its own flag, which an attached adapter sets), it shows a progress footer and asks
 * its listener for the next page until onLoadMoreComplete().
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface LoadMoreAdapter {
        boolean hasNext();

        void setHasNext(boolean hasNext);

        void setLoadMoreListView(LoadMoreListView loadMoreListView);
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mOnScrollListener;
    private boolean mHasNext = true;
    private boolean mIsLoadingMore;
    private ProgressBar mFooter;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mFooter = new ProgressBar(context);
        mFooter.setVisibility(View.GONE);
        addFooterView(mFooter, null, false);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) adapter).setLoadMoreListView(this);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setHasNext(boolean hasNext) {
        mHasNext = hasNext;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        boolean lastRowShown = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (lastRowShown && mHasNext && !mIsLoadingMore && mOnLoadMoreListener != null
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onLoadMore() {
        if (mOnLoadMoreListener != null) {
            mIsLoadingMore = true;
            mFooter.setVisibility(View.VISIBLE);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mFooter.setVisibility(View.GONE);
    }
}
