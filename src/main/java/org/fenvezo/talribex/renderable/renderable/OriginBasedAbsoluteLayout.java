/*
 * An absolute layout that measures child coordinates in dp from the center of its padded area,
 * with y pointing up, and draws its children in ascending z order. Every child must be a
 * PositionImageView, since layout casts each one and sorting compares them through their
 * Comparable z. Adding a child or changing a child's z marks the order stale. dispatchDraw then
 * sorts ViewGroup's own child array, read by reflection, just before drawing.
 */
package org.fenvezo.talribex.renderable.renderable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.lang.reflect.Field;
import java.util.Arrays;

public class OriginBasedAbsoluteLayout extends AbsoluteLayout {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMetrics mDisplayMetrics;
    private float mCenterX;
    private float mCenterY;
    protected boolean mChildrenSortPending;
    private View[] mChildren;

    public OriginBasedAbsoluteLayout(Context context) {
        super(context);
        init();
    }

    public OriginBasedAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OriginBasedAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Resources resources = getResources();
        mDisplayMetrics = resources.getDisplayMetrics();

        // Children may draw outside their bounds, which the mirrored copy drawn by
        // MirroredBitmapDrawable relies on.
        setClipChildren(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mChildrenSortPending && getChildren() != null) {
            // sort children by z order (stacking order)
            Arrays.sort(getChildren(), 0, getChildCount());
            mChildrenSortPending = false;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final PositionImageView child = (PositionImageView) getChildAt(i);
            if (child.getVisibility() != GONE) {

                final AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                // Example: center 200 and lp.x 10 dp at density 2 give 20 px; width 100 with
                // centerXPercent 0.5 gives left = 200 + 20 - 50 = 170. The child's midpoint then
                // sits 20 px right of center.
                final int left = (int) (mCenterX + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lp.x,
                        mDisplayMetrics) - width * child.getCenterXPercent());
                final int height = child.getMeasuredHeight();
                // y is subtracted, so a positive lp.y moves the child up from the center.
                final int top = (int) (mCenterY - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lp.y,
                        mDisplayMetrics) - height * child.getCenterYPercent());

                child.layout(left, top, left + width, top + height);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center is in pixels and kept for onLayout; the sum is halved in integer arithmetic
        // before becoming a float.
        mCenterX = (getPaddingLeft() + w - getPaddingRight()) / 2;
        mCenterY = (getPaddingTop() + h - getPaddingBottom()) / 2;
    }

    /**
     * Reads ViewGroup's private child array by reflection, again whenever the group may have
     * replaced it with a larger one. Returns null if reflection fails.
     */
    public View[] getChildren() {
        if (mChildren == null || mChildren.length < getChildCount()) {
            try {
                Field childrenField = ViewGroup.class.getDeclaredField("mChildren");
                childrenField.setAccessible(true);
                mChildren = (View[]) childrenField.get(this);
            } catch (SecurityException | NoSuchFieldException
                    | IllegalArgumentException | IllegalAccessException e) {
            }
        }
        return mChildren;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        mChildrenSortPending = true;
    }

    /**
     * With pImmediate false, the sort waits for the next dispatchDraw, so one sort sees every z
     * value changed in the meantime. Nothing happens if the child array could not be read.
     */
    public void sortChildren(boolean pImmediate) {
        if (getChildren() != null) {
            if (pImmediate) {
                Arrays.sort(getChildren(), 0, getChildCount());
            } else {
                mChildrenSortPending = true;
            }
        }
    }

}
