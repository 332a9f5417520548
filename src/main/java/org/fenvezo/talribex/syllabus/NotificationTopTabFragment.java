/*
 * Builds a two-tab screen, announcements then syllabus, each tab backed by its list fragment.
 */
package org.fenvezo.talribex.syllabus;

import org.talribex.app.TopTabFragment;
import org.fenvezo.talribex.R;

public class NotificationTopTabFragment extends TopTabFragment {

	@Override
	protected void createTabs() {
		super.createTabs();
		addTab(R.string.announcement, 0, NotificationListFragment.class, null);
		addTab(R.string.syllabus, 0, SyllabusListFragment.class, null);
	}

	@Override
	protected int getTabContent() {
		// Tab pages go into the activity's root content view.
		return android.R.id.content;
	}
}
