/*
 * A LinearLayout that is Checkable: it adds state_checked to its drawable state and passes every
 * check change on to its direct Checkable children.
 */
package org.talribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row that can be checked, and checks its checkable children with it (an offering of the grid).
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

	private boolean mChecked;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra state slot is requested so mergeDrawableStates has room to add state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		return mChecked ? mergeDrawableStates(state, CHECKED_STATE) : state;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		// Only direct children are visited, and this runs even when the value has not changed.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			}
		}
		// This rebuilds the drawable state, so a selector background picks up the new checked
		// value.
		refreshDrawableState();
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
