/*
 * Walks the puja editor from the exhibition. The test waits for the exhibition to draw its pujas,
 * signs in, buys a good and opens the editor from the action bar. It then swaps an offering and
 * publishes with the default article. It checks the result in the editor, on the server and in the
 * refreshed list. The editor is started for result, so the test builds it by hand from the
 * recorded intent and later hands the result back with receiveResult. placed finds an offering on
 * a layout by the Offering each child carries as its tag.
 */
package org.fenvezo.talribex.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coco.draggablegridviewpager.DraggableGridViewPager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import it.sephiroth.android.library.widget.HListView;

import org.fenvezo.talribex.PujaHomeFragment;
import org.fenvezo.talribex.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.talribex.database.Offering;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PujaNewActivityTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private static boolean placed(BuddhaLayout layout, String name) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).getTag();
            // Children whose tag is not an Offering are skipped.
            if (tag instanceof Offering && ((Offering) tag).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void createAPujaAndSeeItInTheExhibitionAndInManagement() throws Exception {
        final PujaHomeFragment home = new PujaHomeFragment();
        final FragmentActivity host = Server.host(home);
        // The exhibition's pujas load every offering, unsigned, before the editor opens.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                BuddhaListFragment exhibition = (BuddhaListFragment) home.getChildFragmentManager()
                        .findFragmentByTag(host.getString(R.string.exhibition));
                if (exhibition == null || exhibition.getView() == null || exhibition.getListAdapter() == null) {
                    return false;
                }
                ListView list = exhibition.getListView();
                int drawn = 0;
                for (int i = 0; i < list.getChildCount(); i++) {
                    View layout = list.getChildAt(i).findViewById(R.id.buddhaLayout);
                    // A row counts as drawn when its layout holds two offering views, and two such
                    // rows are needed.
                    drawn += layout != null && ((ViewGroup) layout).getChildCount() == 2 ? 1 : 0;
                }
                return drawn == 2;
            }
        });
        String token = Server.signIn(host, "13900000070");
        // Buys good 2 for this user through the server's API before the editor opens.
        Server.call("POST", "/api/v1/online_buddha/buy_good", "{\"good_id\":2}", token);

        // the exhibition's edit button, in the right slot of the action bar's custom view
        View actionBar = home.getSherlockActivity().getSupportActionBar().getCustomView();
        ((ViewGroup) ((ViewGroup) actionBar).getChildAt(2)).getChildAt(0).performClick();
        // Robolectric only records the start request, so the editor is built from the intent that
        // was started for result.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        final PujaNewActivity activity = Robolectric.buildActivity(PujaNewActivity.class, started).setup().get();
        final BuddhaLayout layout = (BuddhaLayout) activity.findViewById(R.id.buddhaLayout);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // The editor starts with these three offerings placed.
                return placed(layout, "Lotus") && placed(layout, "Sandalwood") && placed(layout, "Butter lamp");
            }
        });

        final HListView categories = (HListView) activity.findViewById(R.id.hlist_offering_category);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = categories.getAdapter();
                // The category strip shows three categories once it has loaded.
                return adapter != null && adapter.getCount() == 3;
            }
        });
        View flowers = ((ViewGroup) categories.getChildAt(0)).getChildAt(0);
        // Clicking the first category fills the grid with its two offerings.
        flowers.performClick();
        final DraggableGridViewPager grid = (DraggableGridViewPager) activity.findViewById(R.id.gridview_offering);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        View orchid = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // There is no break, so the last tile titled Orchid wins; if none matches, orchid
            // stays null and tap fails.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals("Orchid")) {
                orchid = grid.getChildAt(i);
            }
        }
        tap(grid, orchid);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // Orchid takes the place of Lotus on the layout.
                return placed(layout, "Orchid") && !placed(layout, "Lotus");
            }
        });

        clickText(activity, activity.getString(R.string.publish));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Publishing first asks, with this message, about using the default article.
        assertEquals(activity.getString(R.string.choose_default_article),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button goes on to publish, and the saved puja then carries the
        // confess_default text.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The editor reports RESULT_OK, and the server's list for this user holds the default
        // article text.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(Server.call("GET", "/api/v1/online_buddha/get_my_buddha_list", null, token)
                .contains(activity.getString(R.string.confess_default)));

        // Hands the result to the host as Android would, which makes the exhibition reload and
        // show the new puja as its third.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                BuddhaListFragment exhibition = (BuddhaListFragment) home.getChildFragmentManager()
                        .findFragmentByTag(host.getString(R.string.exhibition));
                return exhibition.getListAdapter() != null && exhibition.getListAdapter().getCount() == 3;
            }
        });
    }

    private static void tap(View grid, View child) {
        // The child's left edge is in the grid's scrolled content, so scrollX is subtracted to get
        // a point in the grid's own coordinates. For example, a tile at left 420 and 100 wide,
        // with scrollX 400, is touched at x 70. Only x is corrected.
        float x = child.getLeft() - grid.getScrollX() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 10 ms apart, go to the grid itself, so its own touch
        // handling decides which tile was tapped.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Unlike the management test's helper, this one clicks the first clickable match
            // whether or not it is enabled.
            if (view.isClickable()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
