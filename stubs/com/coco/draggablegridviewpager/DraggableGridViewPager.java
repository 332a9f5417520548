/*
 * Stand-in for the draggable grid pager the puja editor uses: the adapter's items in pages of
 * rows by columns, paged by a horizontal swipe, a tap reporting the item's position and adapter id.
 */
package com.coco.draggablegridviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ScrollView;

public class DraggableGridViewPager extends ViewGroup {

    private int mRowCount = 1;
    private int mColCount = 1;
    private int mRowGridGap;
    private Adapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private ScrollView mParentScrollView;
    private int mCurrentItem;
    private float mDownX;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRowCount(int rowCount) {
        mRowCount = rowCount;
        requestLayout();
    }

    public int getRowCount() {
        return mRowCount;
    }

    public void setColCount(int colCount) {
        mColCount = colCount;
        requestLayout();
    }

    public void setRowGridGap(int gap) {
        mRowGridGap = gap;
        requestLayout();
    }

    public int getRowGridGap() {
        return mRowGridGap;
    }

    public int getmPaddingTop() {
        return getPaddingTop();
    }

    public int getmPaddingButtom() {
        return getPaddingBottom();
    }

    /** The scroll view around the grid is kept from taking a swipe that pages the grid. */
    public void setRequestParentDisallowInterceptTouchEventParent(ScrollView parent) {
        mParentScrollView = parent;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setItemChecked(int position, boolean checked) {
        View child = getChildAt(position);
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        }
    }

    public int getPageCount() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int pageSize = mRowCount * mColCount;
        return (count + pageSize - 1) / pageSize;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int page) {
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        // The page shows at once here, while the library's pager scrolls to it with an animation.
        scrollTo(page * getWidth(), 0);
        if (page != mCurrentItem) {
            mCurrentItem = page;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(page);
            }
        }
    }

    private void populate() {
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addView(mAdapter.getView(i, null, this));
            }
        }
        setCurrentItem(mCurrentItem);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(mCurrentItem);
        }
    }

    private int cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / mColCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColCount;
        int cellHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
        }
        int height = getPaddingTop() + getPaddingBottom() + mRowCount * cellHeight + (mRowCount - 1) * mRowGridGap;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageSize = mRowCount * mColCount;
        int cellWidth = cellWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = i / pageSize, row = (i % pageSize) / mColCount, col = i % mColCount;
            int left = page * getWidth() + getPaddingLeft() + col * cellWidth;
            int top = getPaddingTop() + row * (child.getMeasuredHeight() + mRowGridGap);
            child.layout(left, top, left + cellWidth, top + child.getMeasuredHeight());
        }
        scrollTo(mCurrentItem * getWidth(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a swipe between pages and a tap are handled here, while the library's view also
        // lets a long press drag an item to a new place in the grid.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                if (mParentScrollView != null) {
                    mParentScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop) {
                    setCurrentItem(mCurrentItem + (dx < 0 ? 1 : -1));
                } else {
                    performItemClick(event.getX() + getScrollX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void performItemClick(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, child, i, mAdapter.getItemId(i));
                }
                return;
            }
        }
    }
}
