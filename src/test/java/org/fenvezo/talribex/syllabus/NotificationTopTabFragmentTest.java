/*
 * Tests the notification screen's two tabs: announcements, which load in pages, and the syllabus.
 * tab idles the main looper and finds a tab's list fragment by the tag string of that tab. rows
 * builds a wait condition on the adapter's count. One test pages notices to the end and refreshes,
 * one edits a notice through the content provider and checks its date colour, and the last
 * switches to the syllabus tab.
 */
package org.fenvezo.talribex.syllabus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;

import java.util.concurrent.Callable;

import org.fenvezo.talribex.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talribex.database.NoticeDao;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
public class NotificationTopTabFragmentTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private static Callable<Boolean> rows(final PullToRefreshListFragment list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is read only once the fragment has a view.
                ListAdapter adapter = list.getView() == null ? null : list.getListAdapter();
                return adapter != null && adapter.getCount() == count;
            }
        };
    }

    private static PullToRefreshListFragment tab(FragmentActivity activity, NotificationTopTabFragment tabs,
            Class<?> type) {
        // Idling lets the tabs attach their child fragments before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListFragment found = (PullToRefreshListFragment) tabs.getChildFragmentManager()
                .findFragmentByTag(activity.getString(type == NotificationListFragment.class ? R.string.announcement : R.string.syllabus));
        return found;
    }

    @Test
    public void noticesPageOnAndStopAfterAnEmptyPage() throws Exception {
        NotificationTopTabFragment tabs = new NotificationTopTabFragment();
        FragmentActivity activity = Server.host(tabs);
        final PullToRefreshListFragment notices = tab(activity, tabs, NotificationListFragment.class);
        // The first page holds ten notices.
        Server.await(rows(notices, 10));

        final ListView list = notices.getListView();
        // Selecting the last loaded row asks for the next page, which adds five for 15 in all.
        list.setSelection(9);
        Server.await(rows(notices, 15));
        // The page after that is empty, so the adapter stops offering more and the count stays at
        // 15.
        list.setSelection(14);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !((LoadMoreListView.LoadMoreAdapter) notices.getListAdapter()).hasNext();
            }
        });
        assertEquals(15, notices.getListAdapter().getCount());

        notices.getPullToRefreshListView().setRefreshing(true);
        // Refreshing reloads only the first page, so the count is back to ten.
        Server.await(rows(notices, 10));
    }

    private static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void aNoticeOfTodayHasItsDateInTheTitleColour() throws Exception {
        NotificationTopTabFragment tabs = new NotificationTopTabFragment();
        final FragmentActivity activity = Server.host(tabs);
        final PullToRefreshListFragment notices = tab(activity, tabs, NotificationListFragment.class);
        Server.await(rows(notices, 10));
        ContentValues today = new ContentValues();
        // Sets notice 1's update time to now through the content provider, and the list is
        // expected to pick up the change.
        today.put(NoticeDao.Properties.Updated_at.columnName, System.currentTimeMillis());
        activity.getContentResolver().update(ContentUris.withAppendedId(NoticeDao.CONTENT_URI, 1), today, null, null);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                TextView date = (TextView) row(notices.getListView(), 0).findViewById(R.id.tv_date);
                // The notice updated today, in row 0, shows its date in the title colour, while an
                // older one keeps the primary colour.
                return date.getCurrentTextColor() == activity.getResources().getColor(R.color.text_title);
            }
        });
        TextView older = (TextView) row(notices.getListView(), 1).findViewById(R.id.tv_date);
        assertEquals(activity.getResources().getColor(R.color.text_primary), older.getCurrentTextColor());
    }

    @Test
    public void theSyllabusTabListsTheLessons() throws Exception {
        NotificationTopTabFragment tabs = new NotificationTopTabFragment();
        FragmentActivity activity = Server.host(tabs);
        // Switches to tab 1 before the lookup so that the syllabus list fragment exists.
        tabs.setCurrentTab(1);
        PullToRefreshListFragment lessons = tab(activity, tabs, SyllabusListFragment.class);
        Server.await(rows(lessons, 10));
        TextView first = (TextView) row(lessons.getListView(), 0).findViewById(R.id.tv_content);
        assertEquals("Lesson 1: sitting", first.getText().toString());
    }
}
