/*
 * Builds the arts section's bottom tabs after any the superclass creates: pictures, music and
 * books, in that order.
 */
package org.fenvezo.talribex.arts;

import android.os.Bundle;

import org.talribex.app.TabBottomFragment;
import org.fenvezo.talribex.R;
import org.fenvezo.talribex.arts.book.BooksTopTabFragment;
import org.fenvezo.talribex.arts.music.MusicTopTabFragment;
import org.fenvezo.talribex.arts.picture.FrescoListFragment;

public class ArtHomeFragment extends TabBottomFragment {

    @Override
    protected void createTabs() {
        super.createTabs();

        Bundle bundle = new Bundle();
        // Only the picture tab gets arguments, an imageType of 1 for its list fragment; the other
        // two tabs get null.
        bundle.putLong("imageType", 1);
        addTab(R.string.picture, R.drawable.ic_picture, FrescoListFragment.class, bundle);

        addTab(R.string.music, R.drawable.ic_music, MusicTopTabFragment.class, null);

        addTab(R.string.book, R.drawable.ic_book, BooksTopTabFragment.class, null);
    }

}
