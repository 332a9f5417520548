/*
 * Checks that bookmarks saved into a book collection appear in the bookmarks fragment, open the
 * reader when tapped and can be deleted, and that loading still finishes when the fragment is
 * removed mid-load. Each test binds a collection, saves books and bookmarks, then hosts the
 * fragment. shown() flattens the laid-out rows into strings, with a book header in square brackets
 * and a bookmark as its plain text. awaitShown() polls until that flattened list equals the
 * expected sequence.
 */
package org.fenvezo.talribex.arts.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.fenvezo.talribex.R;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

    /**
     * JUnit creates a new test object for each test method, so each test hosts its own fragment.
     */
    private final BookmarksFragment bookmarks = new BookmarksFragment();

    /**
     * Reads only the children the ListView has laid out, not the adapter, so a row scrolled off
     * screen is absent; a child carrying neither view id is skipped.
     */
    private List<String> shown() {
        List<String> rows = new ArrayList<String>();
        ListView list = bookmarks.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = (TextView) list.getChildAt(i).findViewById(R.id.title);
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.bookmark_item_text);
            if (header != null || text != null) {
                // A header id wins if a row has both; a book row gives "[Empty Cloud]", a bookmark
                // row gives its text.
                rows.add(header != null ? "[" + header.getText() + "]" : text.getText().toString());
            }
        }
        return rows;
    }

    /**
     * getView() is checked first because polling can begin before the fragment's view exists;
     * equality of whole ordered lists makes an extra, missing or reordered row fail.
     */
    private void awaitShown(String... rows) throws Exception {
        final List<String> expected = java.util.Arrays.asList(rows);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return bookmarks.getView() != null && shown().equals(expected);
            }
        });
    }

    @Test
    public void bookmarksByBookOpenTheReaderAndAreDeleted() throws Exception {
        BookCollectionShadow collection = new BookCollectionShadow();
        // The collection is bound to the test application before any lookup or save on it.
        collection.bindToService(RuntimeEnvironment.getApplication(), null);
        Book sutra = collection.getBookByFile("/books/sutra.txt", "The Platform Sutra");
        Book cloud = collection.getBookByFile("/books/cloud.txt", "Empty Cloud");
        // Distinct dates of 1000 and 2000 ms give the two bookmarks different timestamps.
        collection.saveBookmark(new Bookmark(sutra.getId(), sutra.getTitle(), "Originally there is not a single thing.", new Date(1000)));
        collection.saveBookmark(new Bookmark(cloud.getId(), cloud.getTitle(), "Let go of everything.", new Date(2000)));

        FragmentActivity activity = Server.host(bookmarks);
        awaitShown("[Empty Cloud]", "Let go of everything.", "[The Platform Sutra]", "Originally there is not a single thing.");

        ListView list = bookmarks.getListView();
        // In the flattened order the sutra header is child 2 and its bookmark child 3, so this
        // taps the sutra bookmark.
        list.performItemClick(list.getChildAt(3), 3, 3);
        // The started intent's data path and bookmark-text extra identify which book and which
        // passage the reader gets.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("/books/sutra.txt", opened.getData().getPath());
        assertEquals("Originally there is not a single thing.", opened.getStringExtra(FBReader.EXTRA_BOOKMARK_TEXT));

        // Child 1 is the cloud bookmark; its expand toggle must be clicked before buttonA is
        // reachable.
        View cloudRow = list.getChildAt(1);
        cloudRow.findViewById(R.id.expandable_toggle_button).performClick();
        cloudRow.findViewById(R.id.buttonA).performClick();
        // Removing a book's only bookmark also removes that book's header row.
        awaitShown("[The Platform Sutra]", "Originally there is not a single thing.");
    }

    @Test
    public void bookmarksStillLoadWhenTheScreenIsLeftDuringTheLoad() throws Exception {
        BookCollectionShadow collection = new BookCollectionShadow();
        collection.bindToService(RuntimeEnvironment.getApplication(), null);
        Book sutra = collection.getBookByFile("/books/sutra.txt", "The Platform Sutra");
        collection.saveBookmark(new Bookmark(sutra.getId(), sutra.getTitle(), "Originally there is not a single thing.", new Date(1000)));

        // The fragment's collection is held, so its loading thread waits until the fragment is gone.
        java.lang.reflect.Field field = BookmarksFragment.class.getDeclaredField("myCollection");
        // The private field is read by its name at runtime, so renaming myCollection breaks this
        // test only when it runs.
        field.setAccessible(true);
        synchronized (field.get(bookmarks)) {
            FragmentActivity activity = Server.host(bookmarks);
            activity.getSupportFragmentManager().beginTransaction().remove(bookmarks).commit();
            // Runs the removal now instead of on a later main-loop pass, so the fragment is
            // already detached when the monitor is released.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        // Two rows are one book header plus its single bookmark, counted after the fragment has
        // left the activity.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return bookmarks.getListAdapter().getCount() == 2;
            }
        });
    }
}
