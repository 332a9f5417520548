/*
 * Draws a row of circles, one for each page of the attached pager, centred horizontally. The
 * circle for the current page is drawn with the fill paint and the others with the stroke paint.
 * It redraws when a page is selected; notifyDataSetChanged measures and draws again after the page
 * count changes.
 */
package org.talribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.coco.draggablegridviewpager.DraggableGridViewPager;

/**
 * One dot a page of a DraggableGridViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private DraggableGridViewPager mPager;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp converted to pixels for this screen, so dots have the same size on
		// every density.
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mFill.setColor(0xFFD98C1A);
		mStroke.setColor(0xFF7A5230);
		mStroke.setStyle(Paint.Style.STROKE);
	}

	public void setViewPager(DraggableGridViewPager pager) {
		mPager = pager;
		// This takes the pager's page-change listener slot for this indicator.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public float getRadius() {
		return mRadius;
	}

	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is one diameter, rounded up, plus vertical padding plus one pixel; the width
		// comes from the measure spec.
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no pager the count is 0 and nothing is drawn, so mPager is never touched below.
		int pages = mPager == null ? 0 : mPager.getPageCount();
		float step = 4 * mRadius;
		// Dots are 4r apart, leaving a 2r gap between them. For a width of 200, r of 4 and 3
		// pages, the step is 16, x starts at (200 - 32) / 2 = 84, and dots land at 84, 100 and
		// 116.
		float x = (getWidth() - (pages - 1) * step) / 2;
		float y = getPaddingTop() + mRadius;
		for (int page = 0; page < pages; page++, x += step) {
			canvas.drawCircle(x, y, mRadius, page == mPager.getCurrentItem() ? mFill : mStroke);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only the highlighted dot changes here; scrolling between pages draws nothing.
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
