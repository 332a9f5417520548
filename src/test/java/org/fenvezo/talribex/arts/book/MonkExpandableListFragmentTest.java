/*
 * Checks a fragment that shows grouped entries in an expandable list, and the screen opened from
 * one of its children. The test waits for two groups with the first expanded, pulls to refresh and
 * waits for refreshing to end, then clicks a child. It replays the captured intent into a
 * MonkActivity, finds its book list fragment by tag and waits for three rows, an introduction text
 * and a loaded header photo.
 */
package org.fenvezo.talribex.arts.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.concurrent.Callable;

import org.fenvezo.talribex.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
public class MonkExpandableListFragmentTest {

    @BeforeClass
    public static void startServer() {
        // JUnit requires @BeforeClass methods to be static, and this one runs once before every
        // test in the class.
        Server.start();
    }

    @Test
    public void monksByTypeAndAMonksBooks() throws Exception {
        final MonkExpandableListFragment monks = new MonkExpandableListFragment();
        Server.host(monks);
        // The list and its adapter may be created after hosting returns, so each is null-checked
        // before use.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListView list = monks.getListView();
                return list != null && list.getExpandableListAdapter() != null
                        && list.getExpandableListAdapter().getGroupCount() == 2 && list.isGroupExpanded(0);
            }
        });
        ExpandableListAdapter adapter = monks.getListView().getExpandableListAdapter();
        // Group 0 holds two children and group 1 holds one.
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));

        ((PullToRefreshExpandableListView) monks.getView()).setRefreshing(true);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !((PullToRefreshExpandableListView) monks.getView()).isRefreshing();
            }
        });
        assertEquals(2, monks.getListView().getExpandableListAdapter().getGroupCount());

        // Calls the click handler directly for group 0, child 1, id 1, passing no child view.
        monks.onChildClick(monks.getListView(), null, 0, 0, 1);
        Intent started = shadowOf(monks.getActivity()).getNextStartedActivity();
        // Robolectric only records a started intent, so the activity is built and taken through
        // its lifecycle by setup() from that intent.
        final MonkActivity activity = Robolectric.buildActivity(MonkActivity.class, started).setup().get();
        // The tag must match the one the activity uses when adding the fragment, or books is null.
        final BookListFragment books = (BookListFragment) activity.getSupportFragmentManager().findFragmentByTag("TagMonkBookListFragment");
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter rows = books.getListAdapter();
                return rows != null && rows.getCount() == 3;
            }
        });
        ListView list = books.getListView();
        assertEquals("The sixth patriarch of Chan.",
                ((TextView) list.findViewById(R.id.tv_introduce)).getText().toString());
        // The photo arrives asynchronously, so it is polled instead of asserted at once.
        final ImageView photo = (ImageView) list.findViewById(R.id.iv_photo);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        // Confirms at least one header view sits above the book rows.
        assertTrue(list.getHeaderViewsCount() >= 1);
    }
}
