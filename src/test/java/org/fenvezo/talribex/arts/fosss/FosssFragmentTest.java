/*
 * Tests a list of sayings whose rows carry a favour button showing a count, backed by the test
 * server. show() hosts the fragment and waits for four adapter rows with the first one laid out.
 * row() turns an adapter position into the on-screen child index, and text() reads a TextView
 * inside that row. One test signs in, favours and unfavours the first saying and checks the button
 * and the server's stored count; the other taps while signed out and waits for the sign-in dialog.
 */
package org.fenvezo.talribex.arts.fosss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.fenvezo.talribex.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
public class FosssFragmentTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    /**
     * JUnit creates a new test object per method, so each test hosts a fresh fragment.
     */
    private final FosssFragment fragment = new FosssFragment();

    /**
     * Adds header views and subtracts the first visible position: with one header and position 0
     * first visible, position 0 is child 1; getChildAt returns null when that row is not laid out.
     */
    private View row(int position) {
        ListView list = fragment.getListView();
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private FragmentActivity show() throws Exception {
        FragmentActivity activity = Server.host(fragment);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = fragment.getListAdapter();
                // row(0) != null makes sure the first row exists as a view before the tests read
                // it.
                return adapter != null && adapter.getCount() == 4 && row(0) != null;
            }
        });
        return activity;
    }

    @Test
    public void favourAndUnfavourChangeTheCountOnTheServerAndInTheRow() throws Exception {
        FragmentActivity activity = show();
        // The returned token authorizes the direct server calls made below.
        String token = Server.signIn(activity, "13900000030");
        assertEquals("Hui Neng", text(0, R.id.tv_name));
        assertEquals("Originally there is not a single thing.", text(0, R.id.tv_content));
        assertEquals("2014-01-01", text(0, R.id.tv_date));
        assertEquals("3", text(0, R.id.btn_favor));

        // The count is read from the button's own text: 3 before the click and 4 once the server's
        // answer is applied.
        row(0).findViewById(R.id.btn_favor).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(0, R.id.btn_favor).equals("4");
            }
        });
        // The selected state marks the saying as favoured by this user.
        assertTrue(row(0).findViewById(R.id.btn_favor).isSelected());
        // The server's list for the same token must show favour_count 4 for id 1, so the change
        // was stored and not only drawn.
        assertTrue(Server.call("GET", "/api/v1/talribex_say/list", null, token)
                .contains("\"id\":1,\"author\":\"Hui Neng\",\"content\":\"Originally there is not a single thing.\",\"favour_count\":4"));

        // A second click reverses it: the text goes back to 3 and the selection clears.
        row(0).findViewById(R.id.btn_favor).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(0, R.id.btn_favor).equals("3");
            }
        });
        assertFalse(row(0).findViewById(R.id.btn_favor).isSelected());
        assertTrue(Server.call("GET", "/api/v1/talribex_say/list", null, token).contains("\"favour_count\":3"));
    }

    @Test
    public void favouringSignedOutAsksToSignIn() throws Exception {
        final FragmentActivity activity = show();
        // No sign-in happened here, so the click must bring up a dialog with the not_signed_in
        // text.
        row(0).findViewById(R.id.btn_favor).performClick();
        Server.awaitDialog(activity.getString(R.string.not_signed_in));
    }
}
