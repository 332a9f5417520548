package org.fenvezo.talribex.arts.book;

import org.talribex.app.TopTabFragment;
import org.fenvezo.talribex.R;

public class BooksTopTabFragment extends TopTabFragment {
	
	@Override
	protected void createTabs() {
		super.createTabs();

		// Tab order is the monk list first, then all books with their search, then bookmarks.
		addTab(R.string.disclosure, 0, MonkExpandableListFragment.class, null);
		addTab(R.string.book, 0, BookListFragment.class, null);
        addTab(R.string.bookmark, 0, BookmarksFragment.class, null);
	}
	
}
