/*
 * Tests the book list against the data of the local test Server, reading what is on screen rather
 * than what the adapter holds. shown turns the list's laid-out rows into strings, and awaitShown
 * polls through Server.await until they match, since loading and re-querying happen
 * asynchronously. The books field is the fragment under test: showMonk hosts it for one monk,
 * while the first test swaps in the instance that the books section creates. The tall screen
 * qualifier lets every row be laid out at once, since shown reads only child views.
 */
package org.fenvezo.talribex.arts.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.fenvezo.talribex.R;
import org.fenvezo.talribex.arts.ArtHomeFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.talribex.database.BookDao;
import org.talribex.database.MonkDao;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BookListFragmentTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private BookListFragment books = new BookListFragment();

    /** The rows as the list shows them: section titles in brackets, then book titles. */
    private List<String> shown() {
        List<String> rows = new ArrayList<String>();
        ListView list = books.getListView();
        // Children are read from after the header views; a row without tv_title is skipped, and
        // one without tv_fileSize is a section title.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.tv_title);
            if (title != null) {
                rows.add(row.findViewById(R.id.tv_fileSize) == null ? "[" + title.getText() + "]" : title.getText().toString());
            }
        }
        return rows;
    }

    private void awaitShown(final String... rows) throws Exception {
        final List<String> expected = java.util.Arrays.asList(rows);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // The view and the adapter are null until the fragment has loaded, so they are
                // checked before shown runs, and the whole list must match in order.
                return books.getView() != null && books.getListAdapter() != null && shown().equals(expected);
            }
        });
    }

    private FragmentActivity showMonk(long monkId) {
        // The monk id travels as an extra keyed by the monk table's id column name.
        Intent intent = new Intent().putExtra(MonkDao.Properties.Id.columnName, monkId);
        FragmentActivity activity = Robolectric.buildActivity(com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, books).commit();
        // Running the pending transaction at once means the fragment has its view when this method
        // returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    @Test
    public void theBooksSectionsTabPutsMarkedBooksFirstAndSearchesByTitleOrAuthor() throws Exception {
        ArtHomeFragment art = new ArtHomeFragment();
        FragmentActivity activity = Server.host(art);
        // Art tab 2 holds the books section.
        art.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        BooksTopTabFragment section = (BooksTopTabFragment) art.getCurrentFragment();
        // The section's own tab bar hides and shows as the art tabs do.
        section.hideTab();
        section.showTab();
        section.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 of the section holds the list, found by the tag that equals the book string.
        books = (BookListFragment) section.getChildFragmentManager().findFragmentByTag(activity.getString(R.string.book));
        awaitShown("[Books]", "The Platform Sutra", "On Sudden Awakening", "Empty Cloud", "Chan Talks",
                "Letters on Pure Land", "Essays on Practice");
        ContentValues marked = new ContentValues();
        marked.put(BookDao.Properties.Is_favoured.columnName, true);
        // Marking the book with id 3 through the provider moves Empty Cloud into a Favourite
        // section at the top and out of Books.
        activity.getContentResolver().update(ContentUris.withAppendedId(BookDao.CONTENT_URI, 3), marked, null, null);
        awaitShown("[Favourite]", "Empty Cloud", "[Books]", "The Platform Sutra", "On Sudden Awakening", "Chan Talks",
                "Letters on Pure Land", "Essays on Practice");

        SearchView search = (SearchView) books.getView().findViewById(R.id.search);
        AutoCompleteTextView query = (AutoCompleteTextView) search.getChildAt(0);
        // The first query matches a title regardless of case; the second, guang, appears in no
        // title shown, yet it keeps two books, matching them by author.
        query.setText("platform sutra");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitShown("[Books]", "The Platform Sutra");
        query.setText("guang");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitShown("[Books]", "Letters on Pure Land", "Essays on Practice");

        ((ImageButton) search.getChildAt(1)).performClick();
        // Once the search view's second child is clicked, the full list comes back, with the
        // favourite first.
        awaitShown("[Favourite]", "Empty Cloud", "[Books]", "The Platform Sutra", "On Sudden Awakening", "Chan Talks",
                "Letters on Pure Land", "Essays on Practice");
    }

    @Test
    public void markAndUnmarkABook() throws Exception {
        showMonk(2);
        awaitShown("[Masters]", "Empty Cloud", "Chan Talks");
        ListView list = books.getListView();
        // Child header+2 is Chan Talks, after the Masters title row and Empty Cloud; the row is
        // expanded first so that buttonA can be reached.
        View chanTalks = list.getChildAt(list.getHeaderViewsCount() + 2);
        chanTalks.findViewById(R.id.expandable_toggle_button).performClick();
        chanTalks.findViewById(R.id.buttonA).performClick();
        awaitShown("[Favourite]", "Chan Talks", "[Masters]", "Empty Cloud");

        // Chan Talks now sits at header+1, just under the Favourite title, and pressing its button
        // again unmarks it.
        View marked = list.getChildAt(list.getHeaderViewsCount() + 1);
        marked.findViewById(R.id.expandable_toggle_button).performClick();
        marked.findViewById(R.id.buttonA).performClick();
        awaitShown("[Masters]", "Empty Cloud", "Chan Talks");
    }

    @Test
    public void aBookIsDownloadedOnceAndOpenedInTheReader() throws Exception {
        final FragmentActivity activity = showMonk(1);
        awaitShown("[Masters]", "The Platform Sutra", "On Sudden Awakening");
        final ListView list = books.getListView();
        // List position of The Platform Sutra: the header views, then the Masters title row.
        final int platform = list.getHeaderViewsCount() + 1;
        // A url with a query part: the file is saved under the path's name and found by it.
        final String url = Server.start().baseUrl() + "/files/books/book-1.txt?v=1";
        ContentValues versioned = new ContentValues();
        versioned.put(BookDao.Properties.Book_url.columnName, url);
        activity.getContentResolver().update(ContentUris.withAppendedId(BookDao.CONTENT_URI, 1), versioned, null, null);
        // The click has to come after the list's cursor holds the new url, hence the wait.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return url.equals(((android.database.Cursor) list.getItemAtPosition(platform)).getString(BookDao.Book_urlColumnIndex));
            }
        });
        // The click is expected to start the reader with a local file, possibly only after a
        // download, so the started activity is polled for.
        list.performItemClick(list.getChildAt(platform), platform, 1);
        final Intent[] opened = new Intent[1];
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                opened[0] = shadowOf(activity).getNextStartedActivity();
                return opened[0] != null;
            }
        });
        assertEquals("android.fbreader.action.fenvezo.talribex.VIEW", opened[0].getAction());
        File book = new File(opened[0].getData().getPath());
        assertTrue(book.exists());
        long downloaded = book.lastModified();

        // A second click opens the same file at once, and the unchanged modification time shows
        // that it was not fetched again.
        list.performItemClick(list.getChildAt(platform), platform, 1);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened[0].getData(), again.getData());
        assertEquals(downloaded, book.lastModified());

        // Opening the reader on that intent shows the book's title somewhere in its window.
        org.geometerplus.android.fbreader.FBReader reader = Robolectric.buildActivity(
                org.geometerplus.android.fbreader.FBReader.class, again).setup().get();
        ArrayList<View> title = new ArrayList<View>();
        reader.getWindow().getDecorView().findViewsWithText(title, "The Platform Sutra", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title.size() > 0);
    }
}
