/*
 * Stores each view's row position, id and tags in a tag array, and hands them to onItemViewClick
 * on a click.
 */
package org.talribex.widget;

import android.view.View;

import org.talribex.R;

/**
 * A click listener shared by the same view in every row: setPositionAndId keeps, for each view,
 * the row it shows now and up to two tags, and the click reports them.
 */
public abstract class OnItemViewClickListener implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		// setPositionAndId must have run for this view, or the state read here is null.
		Object[] state = (Object[]) view.getTag(R.id.item_view_state);
		Object[] tags = (Object[]) state[2];
		// Only the first two tags are passed on; absent ones are null.
		onItemViewClick(view, (Integer) state[0], (Long) state[1], tags.length > 0 ? tags[0] : null,
				tags.length > 1 ? tags[1] : null);
	}

	public void setPositionAndId(View view, int position, long id, Object... tags) {
		view.setTag(R.id.item_view_state, new Object[]{position, id, tags});
	}

	public abstract void onItemViewClick(View view, int position, long id, Object tag1, Object tag2);
}
