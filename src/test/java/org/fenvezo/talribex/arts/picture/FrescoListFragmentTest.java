/*
 * Tests the picture tab of the art home fragment: its list shows two thumbnails per row, loads
 * more rows when scrolled, refreshes, and opens a viewer inside a sliding panel. show() adds
 * ArtHomeFragment to a bare activity and polls its child fragments for the picture tab until the
 * first five rows exist. cell() picks one thumbnail by row and column. The viewer tests step the
 * pager, close the panel, and save the shown picture to public storage.
 */
package org.fenvezo.talribex.arts.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.fenvezo.talribex.R;
import org.fenvezo.talribex.arts.ArtHomeFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.talribex.testing.Server;
import org.talribex.util.disk.MyEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FrescoListFragmentTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private final ArtHomeFragment art = new ArtHomeFragment();
    private FragmentActivity activity;
    private FrescoListFragment pictures;

    private void show() throws Exception {
        activity = Robolectric.setupActivity(RoboSherlockFragmentActivity.class);
        // The fragment goes straight into the content frame under the art string as tag;
        // executePendingTransactions creates its view before polling starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, art, activity.getString(R.string.art)).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                pictures = (FrescoListFragment) art.getChildFragmentManager().findFragmentByTag(activity.getString(R.string.picture));
                // At least five rows means the first page is in.
                return pictures != null && pictures.getView() != null && pictures.getListAdapter() != null
                        && pictures.getListAdapter().getCount() >= 5;
            }
        });
    }

    private View cell(int row, int column) {
        ListView list = pictures.getListView();
        // The child index is the adapter row plus header views minus the first visible position;
        // the column then picks a cell inside that row's ViewGroup.
        return ((ViewGroup) list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition())).getChildAt(column);
    }

    @Test
    public void thumbnailsTwoToARowPageOnAndRefresh() throws Exception {
        show();
        final ListView list = pictures.getListView();
        // Selecting row 4 reaches the end of the first page and loads the next, so the adapter
        // grows to 7 rows.
        list.setSelection(4);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return pictures.getListAdapter().getCount() == 7;
            }
        });
        // Waits both for no page to remain and for row 6 to be laid out, since cell() reads
        // laid-out children only.
        list.setSelection(6);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !((LoadMoreListView.LoadMoreAdapter) pictures.getListAdapter()).hasNext()
                        && list.getLastVisiblePosition() >= 6 + list.getHeaderViewsCount();
            }
        });
        // Thirteen pictures fill six rows of two plus one more, so in the last row only the left
        // cell shows and the right one is INVISIBLE.
        assertEquals(View.VISIBLE, cell(6, 0).getVisibility());
        assertEquals(View.INVISIBLE, cell(6, 1).getVisibility());

        pictures.getPullToRefreshListView().setRefreshing(true);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !pictures.getPullToRefreshListView().isRefreshing();
            }
        });
    }

    private ViewPager pager() {
        return (ViewPager) pictures.getView().findViewById(R.id.pager_image);
    }

    private SlidingUpPanelLayout panel() {
        return (SlidingUpPanelLayout) pictures.getView().findViewById(R.id.sliding_up_panel_layout);
    }

    /** The panel slides as frames are drawn; Robolectric draws none, so the wait draws them. */
    private void awaitPanel(final boolean expanded) throws Exception {
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                panel().computeScroll();
                return panel().isExpanded() == expanded;
            }
        });
    }

    private void open(int row, int column) throws Exception {
        // Returns only once the panel reports that it is expanded.
        cell(row, column).performClick();
        awaitPanel(true);
    }

    @Test
    public void theViewerShowsThePictureMovesOnAndCloses() throws Exception {
        show();
        // Row 1, column 1 is picture 1 * 2 + 1 = 3, so the pager opens at item 3.
        open(1, 1);
        assertEquals(3, pager().getCurrentItem());
        // While the viewer is open, the action bar and the parent's tab strip are hidden; closing
        // it brings both back.
        assertFalse(pictures.getSherlockActivity().getSupportActionBar().isShowing());
        assertEquals(View.GONE, art.getView().findViewById(android.R.id.tabs).getVisibility());
        // The caption is the second child of the parent of the page tagged 3.
        TextView caption = (TextView) ((ViewGroup) pager().findViewWithTag(3).getParent()).getChildAt(1);
        assertEquals("Mural 4 of the cave temple.", caption.getText().toString());

        // Next and previous each move the pager by exactly one item.
        pictures.getView().findViewById(R.id.ib_image_next).performClick();
        assertEquals(4, pager().getCurrentItem());
        pictures.getView().findViewById(R.id.ib_image_prev).performClick();
        assertEquals(3, pager().getCurrentItem());
        // Moving to item 5 makes the pager load more, and its count grows to 13, the same total
        // the list held in seven rows.
        pager().setCurrentItem(5);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return pager().getAdapter().getCount() == 13;
            }
        });

        // This button closes the viewer, which collapses the panel and restores the bars.
        pictures.getView().findViewById(R.id.ib_arrow_left_light).performClick();
        awaitPanel(false);
        assertTrue(pictures.getSherlockActivity().getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, art.getView().findViewById(android.R.id.tabs).getVisibility());
    }

    @Test
    public void savingAPictureWritesItToPublicStorage() throws Exception {
        show();
        // Row 0, column 0 opens picture 0.
        open(0, 0);
        final ImageButton save = (ImageButton) pictures.getView().findViewById(R.id.ib_image_download);
        final File saved = MyEnvironment.getDestinationInExternalPublicDir("fenvezo/talribex-image", "picture-1.png");
        // The save starts only once the first page's image has a drawable.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.ImageView) pager().findViewWithTag(0)).getDrawable() != null;
            }
        });
        // The picture is saved even when the viewer's copy has left the disk cache.
        java.lang.reflect.Field cache = Downloader.class.getDeclaredField("cacheDir");
        // Reads the downloader's private cacheDir field by reflection and deletes that directory
        // before the click.
        cache.setAccessible(true);
        FileUtils.deleteDirectory((File) cache.get(Picasso.with(activity).getDownloader()));
        save.performClick();
        // The save counts as done once the file exists and the save button has been disabled.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return saved.exists() && !save.isEnabled();
            }
        });
        assertTrue(saved.length() > 0);
        // The saved path must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }
}
