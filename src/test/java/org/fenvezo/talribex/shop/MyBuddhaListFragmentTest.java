/*
 * Covers the home fragment's management tab, which lists the signed-in user's own pujas. open
 * switches the home fragment to tab 1 and waits for the management child fragment's view, storing
 * it in management for row and the tests, so open must come first. The tests check the sign-in
 * prompt when signed out, then the list, edit mode and a delete against the test server.
 */
package org.fenvezo.talribex.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.fenvezo.talribex.PujaHomeFragment;
import org.fenvezo.talribex.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MyBuddhaListFragmentTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private MyBuddhaListFragment management;

    private MyBuddhaListFragment open(final FragmentActivity activity, final PujaHomeFragment home) throws Exception {
        home.setCurrentTab(1);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                management = (MyBuddhaListFragment) home.getChildFragmentManager()
                        .findFragmentByTag(activity.getString(R.string.management));
                // Both the fragment and its view must exist, since the helpers reach the list
                // through the view.
                return management != null && management.getView() != null;
            }
        });
        return management;
    }

    @Test
    public void signedOutAsksToSignIn() throws Exception {
        PujaHomeFragment home = new PujaHomeFragment();
        final FragmentActivity activity = Server.host(home);
        open(activity, home);
        // Without a sign-in, the tab is expected to show a dialog with this text.
        Server.awaitDialog(activity.getString(R.string.not_signed_in));
    }

    @Test
    public void myPujasListAndEditModeDeletesOnTheServer() throws Exception {
        PujaHomeFragment home = new PujaHomeFragment();
        final FragmentActivity activity = Server.host(home);
        // signIn returns the token that Server.call then passes to act as this user.
        final String token = Server.signIn(activity, "13900000050");
        Server.call("POST", "/api/v1/online_buddha/create_buddha", "{\"buddha\":{\"article\":\"Mine\",\"circle_article\":\"c\","
                + "\"is_wish_article\":true,\"is_anonymity\":false,\"list_type_good_ships\":[{\"good_id\":1,\"good_type_id\":1}]}}", token);
        open(activity, home);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = management.getListAdapter();
                // The new user owns exactly the one puja created above, and row 0 must be laid out
                // too.
                return adapter != null && adapter.getCount() == 1 && row(0) != null;
            }
        });
        assertEquals("Mine", ((TextView) row(0).findViewById(R.id.tv_article)).getText().toString());
        // The delete icon stays hidden until edit mode is switched on.
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_delete_item).getVisibility());

        clickText(activity, activity.getString(R.string.edit));
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return row(0).findViewById(R.id.iv_delete_item).getVisibility() == View.VISIBLE;
            }
        });
        // Deleting empties the local list, and the last check asks the server that the puja is
        // gone there as well.
        row(0).findViewById(R.id.iv_delete_item).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return management.getListAdapter().getCount() == 0;
            }
        });
        assertFalse(Server.call("GET", "/api/v1/online_buddha/get_my_buddha_list", null, token).contains("Mine"));
    }

    private View row(int position) {
        ListView list = management.getListView();
        // Same position-to-child mapping as the other list tests; null when the row is off screen.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static void clickText(FragmentActivity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Only a match that is both clickable and enabled is clicked, since findViewsWithText
            // also returns plain labels with the same text.
            if (view.isClickable() && view.isEnabled()) {
                view.performClick();
                return;
            }
        }
        // The error lists every match, to show why none could be clicked.
        throw new AssertionError("no " + text + " among " + found);
    }
}
