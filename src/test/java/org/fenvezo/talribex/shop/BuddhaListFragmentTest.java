/*
 * Exercises the puja exhibition list against the test server. show hosts the home fragment and
 * waits until the exhibition child fragment lists a given number of pujas; it stores that fragment
 * in exhibition for row and the tests to use. The tests then read rows, wait on offering images
 * loaded by Picasso, click a picture to toggle its article, favour a puja, page and refresh. One
 * test needs no server and checks that OriginBasedAbsoluteLayout reorders its children by z.
 */
package org.fenvezo.talribex.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.squareup.picasso.PicassoDrawable;

import java.util.concurrent.Callable;

import org.fenvezo.talribex.PujaHomeFragment;
import org.fenvezo.talribex.R;
import org.fenvezo.talribex.renderable.renderable.OriginBasedAbsoluteLayout;
import org.fenvezo.talribex.renderable.renderable.PositionImageView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BuddhaListFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before any test hosts a fragment.
        Server.start();
    }

    /**
     * Set by show and read by row and the tests; null until the exhibition fragment is found.
     */
    private BuddhaListFragment exhibition;

    private View row(int position) {
        ListView list = exhibition.getListView();
        // Converts an adapter position to a child index: header views shift it forward and
        // scrolling shifts it back. With one header and the first visible position at 0, position
        // 0 is child 1. The result is null when the row is off screen.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private FragmentActivity show() throws Exception {
        // By default waits for the two pujas the server is expected to hold.
        return show(2);
    }

    private FragmentActivity show(final int pujas) throws Exception {
        final PujaHomeFragment home = new PujaHomeFragment();
        final FragmentActivity activity = Server.host(home);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                exhibition = (BuddhaListFragment) home.getChildFragmentManager()
                        .findFragmentByTag(activity.getString(R.string.exhibition));
                // The fragment, its view and its adapter can each still be missing while the home
                // fragment sets up, so all are checked before counting.
                ListAdapter adapter = exhibition == null || exhibition.getView() == null ? null : exhibition.getListAdapter();
                // Requiring row 0 as well makes sure the list has laid out its children, not just
                // filled its adapter.
                return adapter != null && adapter.getCount() == pujas && row(0) != null;
            }
        });
        return activity;
    }

    @Test
    public void pujasShowWithTheirOfferingsInPlace() throws Exception {
        show();
        assertEquals("May my family be healthy.", ((TextView) row(0).findViewById(R.id.tv_article)).getText().toString());
        final BuddhaLayout layout = (BuddhaLayout) row(0).findViewById(R.id.buddhaLayout);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    PositionImageView view = (PositionImageView) layout.getChildAt(i);
                    // Looks for the offering whose image Picasso has loaded and that sits at z 2,
                    // and judges only the first such child.
                    if (view.getDrawable() instanceof PicassoDrawable && view.getZ() == 2) {
                        AbsoluteLayout.LayoutParams position = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
                        // These are the layout params as set, so a negative y is expected here,
                        // while the next wait checks the laid-out bounds.
                        return position.x == 60 && position.y == -60;
                    }
                }
                return false;
            }
        });
        // Each offering stands inside the picture, and so does a mirrored copy across its centre.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // The check passes only once both offerings are present and no layout is pending,
                // since bounds read mid-layout could be stale.
                boolean inside = layout.getChildCount() == 2 && !layout.isLayoutRequested();
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View view = layout.getChildAt(i);
                    // The &= means a single child that is out of bounds, or has zero height, fails
                    // the whole check.
                    inside &= view.getTop() >= 0 && view.getBottom() <= layout.getHeight() && view.getHeight() > 0
                            && view.getLeft() >= 0 && view.getRight() <= layout.getWidth();
                }
                return inside;
            }
        });

        // The second puja's offerings load too before the test ends.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((BuddhaLayout) row(1).findViewById(R.id.buddhaLayout)).getChildCount() == 2;
            }
        });

        View article = row(0).findViewById(R.id.article_layout);
        // A row's article starts hidden, and each click on the picture toggles it.
        assertEquals(View.INVISIBLE, article.getVisibility());
        layout.performClick();
        assertEquals(View.VISIBLE, article.getVisibility());
        layout.performClick();
        assertEquals(View.INVISIBLE, article.getVisibility());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPujasOfferings() throws Exception {
        String token = Server.register("13900000041", "secret");
        // Registering a new user and creating one more puja makes three, so show is told to wait
        // for three.
        Server.call("POST", "/api/v1/online_buddha/create_buddha", "{\"buddha\":{\"article\":\"One lotus\",\"circle_article\":\"c\","
                + "\"is_wish_article\":true,\"is_anonymity\":false,\"list_type_good_ships\":[{\"good_id\":1,\"good_type_id\":1}]}}", token);
        show(3);
        ListView list = exhibition.getListView();
        // Row 0 is opened before its view is reused for a puja that is closed.
        row(0).findViewById(R.id.buddhaLayout).performClick();
        // Asks the adapter to bind position 2 into row 0's already opened view, the way the list
        // recycles views; the added puja is expected at that position.
        View recycled = list.getAdapter().getView(2 + list.getHeaderViewsCount(), row(0), list);
        assertEquals("One lotus", ((TextView) recycled.findViewById(R.id.tv_article)).getText().toString());
        final BuddhaLayout layout = (BuddhaLayout) recycled.findViewById(R.id.buddhaLayout);
        // The opened state of row 0 must not carry over to the reused view.
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.article_layout).getVisibility());
        layout.performClick();
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.article_layout).getVisibility());
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // The new puja was created with one good, so the reused view must end with exactly
                // one offering, not the two left from row 0.
                return layout.getChildCount() == 1 && ((PositionImageView) layout.getChildAt(0)).getDrawable() instanceof PicassoDrawable;
            }
        });
        // The layout's own offering list must agree with its single child.
        assertEquals(1, layout.getOfferingList().size());
    }

    @Test
    public void favourChangesTheCountAndTheListRefreshesAndLoadsMore() throws Exception {
        FragmentActivity activity = show();
        // Favouring needs a signed-in user.
        Server.signIn(activity, "13900000040");
        row(1).findViewById(R.id.tv_favor).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // The new count comes back from the server, so the test waits for it before
                // checking the selected state.
                return ((TextView) row(1).findViewById(R.id.tv_favor)).getText().toString().equals("1");
            }
        });
        assertTrue(row(1).findViewById(R.id.tv_favor).isSelected());

        // Selecting the last row scrolls to the end, which makes the list ask for more; the wait
        // ends when the adapter reports no next page.
        exhibition.getListView().setSelection(1);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !((LoadMoreListView.LoadMoreAdapter) exhibition.getListAdapter()).hasNext();
            }
        });
        // Pulling to refresh reloads from the start, and the count is back to the default two
        // pujas.
        exhibition.getPullToRefreshListView().setRefreshing(true);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !exhibition.getPullToRefreshListView().isRefreshing();
            }
        });
        assertEquals(2, exhibition.getListAdapter().getCount());
    }

    @Test
    public void offeringsDrawInZOrderAfterTheLayoutHoldsMoreThanTwelve() {
        // The layout is built on the application context and drawn into a small bitmap, with no
        // server needed.
        OriginBasedAbsoluteLayout layout = new OriginBasedAbsoluteLayout(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 13; i++) {
            PositionImageView offering = new PositionImageView(RuntimeEnvironment.getApplication());
            layout.addView(offering);
            // Children are added with falling z, from 13 down to 1, and the layout is drawn after
            // each add.
            offering.setZ(13 - i);
            layout.draw(canvas);
        }
        for (int i = 0; i < 13; i++) {
            // In the end the children are in rising z order, so the first one added, with z 13,
            // ends last at index 12. The delta of 0 is needed because getZ returns a float.
            assertEquals(i + 1, ((PositionImageView) layout.getChildAt(i)).getZ(), 0);
        }
    }
}
