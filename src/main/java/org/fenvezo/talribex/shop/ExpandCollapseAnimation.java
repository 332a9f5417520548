package org.fenvezo.talribex.shop;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height between two values by changing its layout params on every frame. For
 * example, start 0 and end 200 give a height of 100 at interpolated time 0.5.
 */
public class ExpandCollapseAnimation extends Animation {
	private View mAnimatedView;
	private int endHeight;
	private int startHeight;
	private int deltaHeight;
	private ViewGroup.MarginLayoutParams mLayoutParams;
	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;
	private static final String TAG = "ExpandCollapseAnimation";

	/**
	 * Animates the height of a view from startHeight to endHeight.
	 *
	 * @param view        The view to animate
	 * @param startHeight The height at the start of the animation
	 * @param endHeight   The height at the end; 0 hides the view when done
	 */
	public ExpandCollapseAnimation(View view, int startHeight, int endHeight) {
		mAnimatedView = view;
		this.startHeight = startHeight;
		this.endHeight = endHeight;
		this.deltaHeight = endHeight - startHeight;

		// The view's layout params must be MarginLayoutParams or this cast throws. They are
		// changed in place, so the start height applies before the first frame.
		mLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		mLayoutParams.height = startHeight;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Intermediate frames truncate to int, so the last frame sets endHeight exactly rather
		// than relying on deltaHeight * 1.0.
		if (interpolatedTime < 1.0f) {
			mLayoutParams.height = startHeight + (int) (deltaHeight * interpolatedTime);
			mAnimatedView.requestLayout();
		} else {
			mLayoutParams.height = endHeight;
			// Only a zero end height hides the view; the constructor always made it visible.
			if (endHeight == 0) {
				mAnimatedView.setVisibility(View.INVISIBLE);
			}
			mAnimatedView.requestLayout();
		}
	}
}
