/*
 * An ImageView that is Checkable, with state_checked added to its drawable state while checked.
 */
package org.talribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that can be checked; its drawables see the checked state.
 */
public class CheckedImageView extends ImageView implements Checkable {

	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

	private boolean mChecked;

	public CheckedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// The extra slot leaves room for state_checked when mergeDrawableStates adds it.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		return mChecked ? mergeDrawableStates(state, CHECKED_STATE) : state;
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the same value again does nothing, so no refresh happens.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
