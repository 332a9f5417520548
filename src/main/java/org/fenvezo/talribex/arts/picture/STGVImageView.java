/*
 * Measures to the offered width and derives the height from mWidth and mHeight, ignoring the
 * height spec.
 */
package org.fenvezo.talribex.arts.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A thumbnail as wide as its cell, its height kept to the mWidth:mHeight ratio.
 */
public class STGVImageView extends ImageView {

	public int mWidth = 1;

	public int mHeight = 1;

	public STGVImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer math: a width of 300 with mWidth 4 and mHeight 3 gives 225. mWidth must not be
		// 0.
		setMeasuredDimension(width, width * mHeight / mWidth);
	}
}
