/*
 * Stores each button's row position, id and tags as an Object array under the item_view_state tag,
 * then unpacks them when the checked state changes.
 */
package org.talribex.widget;

import android.widget.CompoundButton;

import org.talribex.R;

/**
 * A checked-change listener shared by the same button in every row: setPositionAndId keeps, for
 * each button, the row it shows now and up to two tags, and a change reports them.
 */
public abstract class OnItemViewCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// setPositionAndId must have run for this button first, since the array is read without a
		// null check.
		Object[] state = (Object[]) button.getTag(R.id.item_view_state);
		Object[] tags = (Object[]) state[2];
		// Any tags after the first two are dropped; missing ones arrive as null.
		onCheckedChanged(button, isChecked, (Integer) state[0], (Long) state[1], tags.length > 0 ? tags[0] : null,
				tags.length > 1 ? tags[1] : null);
	}

	public void setPositionAndId(CompoundButton button, int position, long id, Object... tags) {
		// Binding a recycled button again overwrites this array, so a change always reports the
		// row the button shows now.
		button.setTag(R.id.item_view_state, new Object[]{position, id, tags});
	}

	public abstract void onCheckedChanged(CompoundButton button, boolean isChecked, int position, long id,
			Object tag1, Object tag2);
}
