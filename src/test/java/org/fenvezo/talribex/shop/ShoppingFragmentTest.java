/*
 * Tests the store fragment: offering categories, the chosen category's offerings with buy buttons,
 * an offering detail dialog, and the coin balance in the action bar. Each list sits inside a
 * PullToRefreshListView. list unwraps it, rows builds a wait condition on a list's length, and row
 * maps a position to a child. The tests cover category taps and the detail dialog, then balance,
 * gift check-in and a purchase, and finally a failed purchase that shows the server's message.
 */
package org.fenvezo.talribex.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.reflect.FieldUtils;

import org.fenvezo.talribex.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShoppingFragmentTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    /**
     * JUnit creates a new instance for each test, so every test hosts a fresh store.
     */
    private final ShoppingFragment store = new ShoppingFragment();

    private ListView list(int id) {
        // The id is that of the pull-to-refresh wrapper; the ListView inside holds the adapter and
        // the rows.
        return ((PullToRefreshListView) store.getView().findViewById(id)).getRefreshableView();
    }

    private Callable<Boolean> rows(final int id, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = list(id).getAdapter();
                // The adapter count includes header and footer views, so 3 rows with one header
                // and one footer need a count of 5. The child count check makes sure the rows are
                // laid out too.
                return adapter != null && adapter.getCount() == count + list(id).getHeaderViewsCount() + list(id).getFooterViewsCount()
                        && list(id).getChildCount() >= count;
            }
        };
    }

    private View row(int id, int position) {
        ListView list = list(id);
        // Maps a position to a child; null when the row is off screen.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesOfferingsAndTheDetailDialog() throws Exception {
        Server.host(store);
        Server.await(rows(R.id.list_offering_category, 3));
        Server.await(rows(R.id.list_offering, 3));
        assertEquals("flower", text(row(R.id.list_offering_category, 0), R.id.tv_title));

        ListView categories = list(R.id.list_offering_category);
        // Quick taps: lamps, then incense at once.
        categories.performItemClick(row(R.id.list_offering_category, 2), 2 + categories.getHeaderViewsCount(), 3);
        categories.performItemClick(row(R.id.list_offering_category, 1), 1 + categories.getHeaderViewsCount(), 2);
        Server.await(rows(R.id.list_offering, 2));
        // Incense holds two offerings, in this order.
        assertEquals("Sandalwood", text(row(R.id.list_offering, 0), R.id.tv_title));
        assertEquals("Agarwood", text(row(R.id.list_offering, 1), R.id.tv_title));
        // The buy button shows the price.
        assertEquals("40", text(row(R.id.list_offering, 1), R.id.btn_buy));

        ListView offerings = list(R.id.list_offering);
        offerings.performItemClick(row(R.id.list_offering, 0), offerings.getHeaderViewsCount(), 4);
        // Clicking an offering opens a dialog with its name and description.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Sandalwood", text(detail.getWindow().getDecorView(), R.id.TV_name));
        assertEquals("An offering of sandalwood.", text(detail.getWindow().getDecorView(), R.id.TV_detail));
    }

    @Test
    public void coinsCheckInAndBuying() throws Exception {
        final FragmentActivity activity = Server.host(store);
        Server.signIn(activity, "13900000060");
        // Called after signing in so that the balance is fetched for this user.
        store.getBalance();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return balance().equals("100");
            }
        });

        findClickable(activity, activity.getString(R.string.cart_pack_get_gifts)).performClick();
        // Runs queued main-looper work so the popup opened by the click is ready.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is a private field of the fragment, read by reflection.
        IcsListPopupWindow popup = (IcsListPopupWindow) FieldUtils.readField(store, "mShareListPopupWindow", true);
        // The first entry checks in, which raises the balance from 100 to 200.
        popup.getListView().performItemClick(null, 0, 0);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return balance().equals("200");
            }
        });

        Server.await(rows(R.id.list_offering, 3));
        // Buying the second offering takes the balance from 200 to 170, and the button then reads
        // purchased.
        row(R.id.list_offering, 1).findViewById(R.id.btn_buy).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(R.id.list_offering, 1), R.id.btn_buy).equals(activity.getString(R.string.purchased))
                        && balance().equals("170");
            }
        });
        // A bought offering cannot be bought again from its button.
        assertFalse(row(R.id.list_offering, 1).findViewById(R.id.btn_buy).isEnabled());
    }

    /** The title of the action bar's custom view, where the store shows the balance. */
    private String balance() {
        View custom = store.getSherlockActivity().getSupportActionBar().getCustomView();
        // The balance is the first child of the group at index 1 of the custom view.
        return ((TextView) ((ViewGroup) ((ViewGroup) custom).getChildAt(1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void buyingWithTooFewCoinsShowsTheServersInfo() throws Exception {
        final FragmentActivity activity = Server.host(store);
        String token = Server.signIn(activity, "13900000061");
        Server.call("POST", "/api/v1/online_buddha/buy_good", "{\"good_id\":3}", token);
        // Two purchases made beforehand spend this user's coins, so the next purchase fails.
        Server.call("POST", "/api/v1/online_buddha/buy_good", "{\"good_id\":2}", token);
        Server.await(rows(R.id.list_offering_category, 3));
        ListView categories = list(R.id.list_offering_category);
        categories.performItemClick(row(R.id.list_offering_category, 1), 1 + categories.getHeaderViewsCount(), 2);
        Server.await(rows(R.id.list_offering, 2));
        row(R.id.list_offering, 1).findViewById(R.id.btn_buy).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
                // The dialog must show the text that came from the server.
                return message != null && message.getText().toString().equals("Not enough coins");
            }
        });
    }

    private static View findClickable(FragmentActivity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Returns the first clickable match without clicking it.
            if (view.isClickable()) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }
}
