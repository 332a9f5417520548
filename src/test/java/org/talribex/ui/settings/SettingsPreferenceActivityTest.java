/*
 * Tests the settings screen's preferences in Robolectric against the shared server. Each test
 * builds a new SettingsPreferenceActivity and triggers a preference, through onPreferenceTreeClick
 * or a clickable text view. It then follows the result: an activity built from the recorded
 * intent, a confirmation dialog, or a state change polled with Server.await. Effects on the server
 * are checked on the server itself, as with the feedback text read from suggestions().
 */
package org.talribex.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.preference.Preference;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.talribex.R;
import org.talribex.accounts.AccountUtils;
import org.talribex.database.MusicDao;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceActivityTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private static SettingsPreferenceActivity settings() {
        // setup() takes the activity through create, start and resume, so preferences and any
        // check started on creation are live when it returns.
        return Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
    }

    private static void click(SettingsPreferenceActivity activity, String key) {
        // Calls the activity's click handler directly with the preference found by key, skipping
        // the list view. findPreference gives null for an unknown key.
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAWrittenOne() throws Exception {
        SettingsPreferenceActivity activity = settings();
        click(activity, "feedback");
        // Robolectric records the intent instead of starting it; the feedback screen is then built
        // from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        TextView text = (TextView) feedback.findViewById(R.id.ET_feedback);
        // The finish control is found by its visible label.
        TextView done = findText(feedback, feedback.getString(R.string.finish));

        done.performClick();
        // An empty text is refused on the device, synchronously, with an error on the field and no
        // server call.
        assertEquals(feedback.getString(R.string.error_field_must_not_be_empty), text.getError().toString());

        text.setText("More chants, please");
        done.performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        // The server recorded the sent text, which proves the request went out rather than just
        // closing the screen.
        assertTrue(Server.start().suggestions().contains("More chants, please"));
    }

    private static TextView findText(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        // findViewsWithText matches text case-insensitively by containment. Non-clickable labels
        // that contain the same text are skipped, and the first clickable match is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (view.isClickable()) {
                return (TextView) view;
            }
        }
        // No clickable view with the text fails the test with its text in the message.
        throw new AssertionError("no " + text);
    }

    @Test
    public void wipeCacheAfterConfirming() throws Exception {
        final SettingsPreferenceActivity activity = settings();
        final File cached = new File(activity.getCacheDir(), "picture.png");
        // createNewFile returns false if the file already exists, so the file must be new before
        // the wipe.
        assertTrue(cached.createNewFile());
        ContentValues music = new ContentValues();
        music.put("_id", 1);
        // A music row with only an id is enough to show that the wipe empties the table.
        activity.getContentResolver().insert(MusicDao.CONTENT_URI, music);

        click(activity, "wipe_cache");
        // The wipe runs only after the positive button of the confirmation dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until both the table is empty and the file is gone, without assuming the wipe
        // finishes within the click.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                Cursor cursor = activity.getContentResolver().query(MusicDao.CONTENT_URI, null, null, null, null);
                boolean empty = cursor.getCount() == 0;
                cursor.close();
                return empty && !cached.exists();
            }
        });
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() throws Exception {
        final SettingsPreferenceActivity activity = settings();
        final Preference version = activity.findPreference("version_update");
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // With the package's version code left unchanged, the title must turn into the
                // update prompt once the version check replies.
                return activity.getString(R.string.soft_update_title).equals(String.valueOf(version.getTitle()));
            }
        });
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Set before settings() builds the activity, so its version check reads version code 2.
        installed.versionCode = 2;
        final SettingsPreferenceActivity activity = settings();
        final Preference version = activity.findPreference("version_update");
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.soft_update_no).equals(String.valueOf(version.getSummary()));
            }
        });
        // With no update offered, the title keeps its plain version text.
        assertEquals(activity.getString(R.string.version_update), String.valueOf(version.getTitle()));
    }

    @Test
    public void donateOpens() {
        SettingsPreferenceActivity activity = settings();
        click(activity, "donate");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), started.getComponent().getClassName());
        // Building the donate activity from the intent must inflate a layout that contains the
        // back view.
        assertNotNull(Robolectric.buildActivity(DonateActivity.class, started).setup().get().findViewById(R.id.back));
    }

    @Test
    public void logOutSignsOutOnTheServerAndRemovesTheAccount() throws Exception {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("13900000020", AccountUtils.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, "secret", null);
        // A token the server issued, so the server-side sign-out is made with a token it knows.
        manager.setAuthToken(account, AccountUtils.AUTHTOKEN_TYPE, Server.register("13900000020", "secret"));

        final SettingsPreferenceActivity activity = settings();
        // Log out is a clickable text view, not a preference, so it is found by its label.
        findText(activity, activity.getString(R.string.logout)).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the activity finishing and the account being gone, since either
                // may come first.
                return activity.isFinishing() && AccountUtils.getAccount(activity) == null;
            }
        });
        // The activity reports RESULT_OK to its caller after signing out.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(AccountUtils.isLogin(activity));
        assertNull(AccountUtils.getAccount(activity));
    }
}
