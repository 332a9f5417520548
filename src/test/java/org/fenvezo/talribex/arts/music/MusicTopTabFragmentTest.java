/*
 * Exercises a two-tab music screen: an online tab filled from the test server and a downloaded tab
 * read from the local music provider. online() hosts the tabs, reports a connected Wi-Fi network,
 * finds the online tab fragment by its title tag and waits for the five starting chants. The
 * helpers flatten rows into strings, find a row by title, open a row's hidden buttons, type a
 * search and read a download status from the provider. Tests cover marking, searching, refreshing
 * and paging; downloading and deleting with the local list; a download confirmed on a mobile
 * network; and playback through the shared MusicUtils.sService.
 */
package org.fenvezo.talribex.arts.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.fenvezo.talribex.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.musicmod.android.util.MusicUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.talribex.database.MusicDao;
import org.talribex.testing.Server;
import org.talribex.util.App;
import org.talribex.util.request.UrlUtils;

/**
 * The tall 400 by 1600 dp screen lays out more rows than a default one, which matters because the
 * helpers only see rows that are laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MusicTopTabFragmentTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private final MusicTopTabFragment tabs = new MusicTopTabFragment();
    /**
     * Set by online(); tab() and the tests read it, so each test calls online() first.
     */
    private FragmentActivity activity;

    /**
     * The tab fragment may be added after hosting, so it is polled by its title string as tag; the
     * one-element array carries the result out of the anonymous Callable, which can only capture
     * final locals.
     */
    private PullToRefreshListFragment tab(final int title) throws Exception {
        final PullToRefreshListFragment[] found = new PullToRefreshListFragment[1];
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = (PullToRefreshListFragment) tabs.getChildFragmentManager().findFragmentByTag(activity.getString(title));
                return found[0] != null && found[0].getView() != null;
            }
        });
        return found[0];
    }

    private PullToRefreshListFragment online() throws Exception {
        activity = Server.host(tabs);
        // Wi-Fi is reported as connected here; the mobile-network test later replaces it with a
        // mobile connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        PullToRefreshListFragment online = tab(R.string.buddhaghosa);
        // The starting list is one "Chants" header followed by five titles.
        awaitShown(online, "[Chants]", "Om Mani Padme Hum", "Heart Sutra", "Great Compassion Mantra", "Amitabha Chant",
                "Evening Bell");
        return online;
    }

    /**
     * Starts after the header views; a row that holds a CB_play view is a section header and is
     * bracketed, any other row gives its plain title.
     */
    private static List<String> shown(PullToRefreshListFragment list) {
        List<String> rows = new ArrayList<String>();
        ListView view = list.getListView();
        for (int i = view.getHeaderViewsCount(); i < view.getChildCount(); i++) {
            TextView title = (TextView) view.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                rows.add(view.getChildAt(i).findViewById(R.id.CB_play) != null ? "[" + title.getText() + "]" : title.getText().toString());
            }
        }
        return rows;
    }

    private static void awaitShown(final PullToRefreshListFragment list, String... rows) throws Exception {
        final List<String> expected = Arrays.asList(rows);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getListAdapter() != null && shown(list).equals(expected);
            }
        });
    }

    /**
     * Matches titles exactly among laid-out children; section headers also carry tv_title, so
     * asking for "Chants" returns the header row.
     */
    private static View row(PullToRefreshListFragment list, String title) {
        ListView view = list.getListView();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = (TextView) view.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && text.getText().toString().equals(title)) {
                return view.getChildAt(i);
            }
        }
        // Fails the test with the missing title instead of returning null.
        throw new AssertionError("no row " + title);
    }

    /**
     * A row's action buttons are reachable only after its expand toggle is clicked, so the two
     * clicks must stay in this order.
     */
    private static void action(PullToRefreshListFragment list, String title, int button) {
        View row = row(list, title);
        row.findViewById(R.id.expandable_toggle_button).performClick();
        row.findViewById(button).performClick();
    }

    private static void search(PullToRefreshListFragment list, String query) {
        // Takes the SearchView as the last child of the fragment's root and the text field as its
        // first child, so a change to either layout breaks this helper.
        SearchView search = (SearchView) ((ViewGroup) list.getView()).getChildAt(((ViewGroup) list.getView()).getChildCount() - 1);
        AutoCompleteTextView field = (AutoCompleteTextView) search.getChildAt(0);
        field.setText(query);
        // Fires the search action directly, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Queries the provider row with that id, reads its download status column and closes the
     * cursor before returning.
     */
    private static int status(long id) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(MusicDao.CONTENT_URI, id), null, null, null, null);
        cursor.moveToFirst();
        int status = cursor.getInt(cursor.getColumnIndex(MusicDao.Properties.Download_status.columnName));
        cursor.close();
        return status;
    }

    @Test
    public void theOnlineListMarksSearchesRefreshesAndLoadsMore() throws Exception {
        PullToRefreshListFragment online = online();
        // buttonA moves the row into a "Favourite" section at the top; pressing it again puts the
        // row back among the chants.
        action(online, "Great Compassion Mantra", R.id.buttonA);
        awaitShown(online, "[Favourite]", "Great Compassion Mantra", "[Chants]", "Om Mani Padme Hum", "Heart Sutra",
                "Amitabha Chant", "Evening Bell");
        action(online, "Great Compassion Mantra", R.id.buttonA);
        awaitShown(online, "[Chants]", "Om Mani Padme Hum", "Heart Sutra", "Great Compassion Mantra", "Amitabha Chant",
                "Evening Bell");

        // Searching "temple" keeps three chants under the header.
        search(online, "temple");
        awaitShown(online, "[Chants]", "Om Mani Padme Hum", "Heart Sutra", "Evening Bell");

        online.getPullToRefreshListView().setRefreshing(true);
        // The refresh keeps the search filter, so the same three rows return.
        awaitShown(online, "[Chants]", "Om Mani Padme Hum", "Heart Sutra", "Evening Bell");
        // Selecting position 3 scrolls to the end and asks for the next page; the wait ends once
        // the load-more adapter reports no further page.
        online.getListView().setSelection(3);
        final PullToRefreshListFragment list = online;
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !((com.costum.android.widget.LoadMoreListView.LoadMoreAdapter) list.getListAdapter()).hasNext();
            }
        });
    }

    @Test
    public void downloadDeleteAndTheLocalList() throws Exception {
        final PullToRefreshListFragment online = online();
        // buttonB starts a download on both rows.
        action(online, "Heart Sutra", R.id.buttonB);
        action(online, "Evening Bell", R.id.buttonB);
        // Waits for Heart Sutra's button to switch to the delete label and for provider row 5, the
        // Evening Bell entry by the id-to-file mapping in the playback test, to read 16.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) row(online, "Heart Sutra").findViewById(R.id.buttonB)).getText().toString()
                        .equals(activity.getString(R.string.delete)) && status(5) == 16;
            }
        });
        File heartSutra = App.Music.getLocalMusicFile("/files/music/chant-2.mp3");
        assertTrue(heartSutra.exists());
        // Evening Bell's button still offers a download at this point.
        assertEquals(activity.getString(R.string.download),
                ((TextView) row(online, "Evening Bell").findViewById(R.id.buttonB)).getText().toString());

        // Switching to tab 1 brings up the downloaded tab, found again by its title tag.
        tabs.setCurrentTab(1);
        PullToRefreshListFragment local = tab(R.string.downloaded);
        awaitShown(local, "[Downloaded]", "Heart Sutra");
        // A search with no match leaves no rows at all, not even the section header.
        search(local, "nothing");
        awaitShown(local);
        search(local, "temple");
        awaitShown(local, "[Downloaded]", "Heart Sutra");

        // The online tab is looked up again after switching back; its downloaded row's buttonB now
        // deletes, so the label returns to download and the local file disappears.
        tabs.setCurrentTab(0);
        final PullToRefreshListFragment again = tab(R.string.buddhaghosa);
        awaitShown(again, "[Chants]", "Om Mani Padme Hum", "Heart Sutra", "Great Compassion Mantra", "Amitabha Chant",
                "Evening Bell");
        action(again, "Heart Sutra", R.id.buttonB);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) row(again, "Heart Sutra").findViewById(R.id.buttonB)).getText().toString()
                        .equals(activity.getString(R.string.download));
            }
        });
        assertFalse(heartSutra.exists());
    }

    @Test
    public void offWifiTheTappedChantIsDownloadedWhenTheAnswerComesAfterARedraw() throws Exception {
        final PullToRefreshListFragment online = online();
        // The network changes to mobile after the list has loaded, so the download click brings up
        // a confirmation dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        action(online, "Great Compassion Mantra", R.id.buttonB);
        // The dialog is captured right after the click, before anything else can become the latest
        // dialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = online.getListView();
        // Builds a row view from the adapter before the answer, so the confirmation must still
        // reach the tapped chant after a redraw.
        list.getAdapter().getView(list.getCount() - 2, null, list);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // Provider row 3 must read 8, and chant-3's local file must exist.
                return status(3) == 8;
            }
        });
        assertTrue(App.Music.getLocalMusicFile("/files/music/chant-3.mp3").exists());
    }

    @Test
    public void playPauseTheSectionAndTheNowPlayingScreen() throws Exception {
        // Registers 60-second media for each of the five URLs, id 5 being evening-bell.mp3 and the
        // others chant-<id>.mp3, so the shadow player can prepare every track.
        for (int id = 1; id <= 5; id++) {
            String url = UrlUtils.getMusicUrl(id == 5 ? "/files/music/evening-bell.mp3" : "/files/music/chant-" + id + ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        final PullToRefreshListFragment online = online();
        // CB_play on the Chants header starts the section at audio id 1; the next two clicks pause
        // and resume without changing the track.
        row(online, "Chants").findViewById(R.id.CB_play).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MusicUtils.sService.isPlaying() && MusicUtils.sService.getAudioId() == 1;
            }
        });
        row(online, "Chants").findViewById(R.id.CB_play).performClick();
        // Pause and resume are asserted right after the clicks, without waiting.
        assertFalse(MusicUtils.sService.isPlaying());
        row(online, "Chants").findViewById(R.id.CB_play).performClick();
        assertTrue(MusicUtils.sService.isPlaying());
        assertEquals(1, MusicUtils.sService.getAudioId());

        ListView list = online.getListView();
        // The position includes header views; the item id 2 passed with it is the audio id
        // expected to play.
        int heartSutra = list.getPositionForView(row(online, "Heart Sutra"));
        list.performItemClick(row(online, "Heart Sutra"), heartSutra, 2);
        Server.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MusicUtils.sService.isPlaying() && MusicUtils.sService.getAudioId() == 2
                        && row(online, "Heart Sutra").findViewById(R.id.indicator_current).getVisibility() == View.VISIBLE;
            }
        });
        // Clicking the playing row pauses it; a third click resumes playback.
        list.performItemClick(row(online, "Heart Sutra"), heartSutra, 2);
        assertFalse(MusicUtils.sService.isPlaying());
        list.performItemClick(row(online, "Heart Sutra"), heartSutra, 2);
        Server.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MusicUtils.sService.isPlaying();
            }
        });

        // The play bar is reached by child indexes in the action bar's custom view: the first
        // child of child 2 opens the now-playing screen.
        View custom = tabs.getSherlockActivity().getSupportActionBar().getCustomView();
        ((ViewGroup) ((ViewGroup) custom).getChildAt(2)).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Built from the captured intent, the now-playing screen shows the current title, and its
        // CB_play pauses the shared service.
        BuddhaghosaPlaybackActivity playing = Robolectric.buildActivity(BuddhaghosaPlaybackActivity.class, started).setup().get();
        assertEquals("Heart Sutra", ((TextView) playing.findViewById(R.id.tv_title)).getText().toString());
        playing.findViewById(R.id.CB_play).performClick();
        assertFalse(MusicUtils.sService.isPlaying());
    }
}
