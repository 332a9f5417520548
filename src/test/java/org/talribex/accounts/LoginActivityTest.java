/*
 * Drives the login activity end to end in Robolectric against the local API server, which starts
 * once per class. Each test types into the real views and clicks. It then polls with Server.await
 * until a dialog message, a disabled button or the activity finishing shows that the asynchronous
 * reply has arrived. Finally it checks what the AccountManager holds. JUnit builds a new activity
 * and manager for each test method, but registered users stay on the shared server, so each test
 * uses its own phone number. The last test drives an authenticated request directly and keeps what
 * its listener received in a Recorder.
 */
package org.talribex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.RequestListenerAdapter;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.talribex.R;
import org.talribex.testing.Server;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.Phone;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.MustAuthTokenHeadersProvider;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    private final AccountManager manager = AccountManager.get(activity);

    @BeforeClass
    public static void startServer() {
        // Must run before any activity is built so the app reads the server's base URLs. A later
        // call from another class returns the same running server.
        Server.start();
    }

    /**
     * Sets the text straight on the view with this id, without key events. The cast fails if the
     * id is not a TextView.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private void awaitAccount() throws Exception {
        // The tests treat the activity finishing as the sign that sign-in or registration is done,
        // and only then read the account manager.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private Account account() {
        Account[] accounts = manager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        // Returns the first account of the app's type, or null when there is none. This lets
        // assertNull prove that a refused attempt stored nothing.
        return accounts.length == 0 ? null : accounts[0];
    }

    /** The page of the given type in the tab fragment that the link opened. */
    private View page(int link, final Class<? extends Fragment> type) throws Exception {
        activity.findViewById(link).performClick();
        // Running the main looper applies the click's pending fragment transaction, so the tab
        // fragment exists before its child manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the activity's first fragment is the tab container; the pages live in its child
        // fragment manager.
        final FragmentManager tabs = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        // The page fragment and its view appear later than the click, so both are awaited before
        // the view is returned.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return find(tabs, type) != null && find(tabs, type).getView() != null;
            }
        });
        return find(tabs, type).getView();
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        // A null fragment list counts as none. The first fragment that isInstance accepts wins, so
        // a subclass of the type also matches.
        if (manager.getFragments() != null) {
            for (Fragment fragment : manager.getFragments()) {
                if (type.isInstance(fragment)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    private static String lastDialogMessage() {
        // Throws NullPointerException when no dialog has shown yet, which is why the await
        // conditions check getLatestDialog first.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signInStoresTheAccountAndAWrongPasswordShowsTheServersInfo() throws Exception {
        // Users are stored by the E.164 form the app makes from the typed local number. The test
        // registers that form and later compares account names with it.
        String phone = Phone.formatNumberToE164(activity, "13900000010");
        Server.register(phone, "secret");

        type(activity.getWindow().getDecorView(), R.id.login_phone_et, "13900000010");
        type(activity.getWindow().getDecorView(), R.id.login_password_et, "wrong");
        activity.findViewById(R.id.login_btn).performClick();
        // Waits for the server's refusal text to reach the dialog, so the next assertion runs
        // after the reply.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && lastDialogMessage().equals("Wrong phone number or password");
            }
        });
        // A refused sign-in must leave the device without an account.
        assertNull(account());

        type(activity.getWindow().getDecorView(), R.id.login_password_et, "secret");
        activity.findViewById(R.id.login_btn).performClick();
        awaitAccount();
        assertEquals(phone, account().name);
        assertEquals("secret", manager.getPassword(account()));
        // A non-empty token under the app's token type shows that the reply's token was stored
        // with the account.
        assertTrue(manager.peekAuthToken(account(), AccountUtils.AUTHTOKEN_TYPE).length() > 0);
    }

    @Test
    public void registerByPhoneWithTheCodeTheServerSent() throws Exception {
        final View form = page(R.id.login_register_tv, RegisterPhoneFragment.class);
        String phone = Phone.formatNumberToE164(activity, "13900000011");
        type(form, R.id.register_phone_et, "13900000011");
        form.findViewById(R.id.register_get_verify_code_tv).performClick();
        // The disabled send-code button is taken as the sign that the code request went through,
        // so codeFor has a code to return.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !form.findViewById(R.id.register_get_verify_code_tv).isEnabled();
            }
        });
        // start() only returns the running server here, and codeFor reads the code it generated
        // for this number.
        String code = Server.start().codeFor(phone);
        // The account already on the device stays until a registration succeeds.
        Account old = new Account("13900000019", AccountUtils.ACCOUNT_TYPE);
        manager.addAccountExplicitly(old, "secret", null);

        type(form, R.id.register_password_et, "secret");
        // Picks a six-digit code that surely differs from the real one: if the server sent 000000
        // the guess is 111111, otherwise 000000.
        type(form, R.id.register_verification_code_et, code.equals("000000") ? "111111" : "000000");
        form.findViewById(R.id.register_btn).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && lastDialogMessage().equals("The verification code is wrong");
            }
        });
        // A failed registration must leave the earlier account in place.
        assertEquals(old, account());

        type(form, R.id.register_verification_code_et, code);
        form.findViewById(R.id.register_btn).performClick();
        awaitAccount();
        // Exactly one account remains, so the new registration replaced the old account instead of
        // adding one beside it.
        assertEquals(1, manager.getAccountsByType(AccountUtils.ACCOUNT_TYPE).length);
        assertEquals(phone, account().name);
        assertTrue(manager.peekAuthToken(account(), AccountUtils.AUTHTOKEN_TYPE).length() > 0);
    }

    @Test
    public void registerByMail() throws Exception {
        View form = page(R.id.login_register_tv, RegisterMailFragment.class);
        type(form, R.id.register_email_et, "monk@example.org");
        type(form, R.id.register_password_et, "secret");
        form.findViewById(R.id.register_btn).performClick();
        // No prior server registration: one submit both creates the user for this address and
        // signs it in.
        awaitAccount();
        assertEquals("monk@example.org", account().name);
    }

    @Test
    public void resetPasswordByMailShowsTheTip() throws Exception {
        Server.register("lay@example.org", "secret");
        final View form = page(R.id.login_reset_password_tv, ResetPasswordEmailFragment.class);
        type(form, R.id.register_email_et, "nobody");
        form.findViewById(R.id.reset_password_button).performClick();
        // An invalid address is rejected locally: the field error is asserted right after the
        // click, with no await.
        assertEquals(activity.getString(R.string.error_email_address_not_valid),
                ((TextView) form.findViewById(R.id.register_email_et)).getError().toString());

        type(form, R.id.register_email_et, "lay@example.org");
        form.findViewById(R.id.reset_password_button).performClick();
        // The tip becomes visible only after the server answers the reset request.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return form.findViewById(R.id.TV_verify_code_tip).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void resetPasswordByPhoneSignsIn() throws Exception {
        String phone = Phone.formatNumberToE164(activity, "13900000013");
        Server.register(phone, "old");
        final View form = page(R.id.login_reset_password_tv, ResetPasswordPhoneFragment.class);
        type(form, R.id.register_phone_et, "13900000013");
        form.findViewById(R.id.register_get_verify_code_tv).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return !form.findViewById(R.id.register_get_verify_code_tv).isEnabled();
            }
        });
        type(form, R.id.register_password_et, "new");
        type(form, R.id.register_verification_code_et, Server.start().codeFor(phone));
        form.findViewById(R.id.register_btn).performClick();
        awaitAccount();
        assertEquals(phone, account().name);
        // The account now holds the new password, not the one the user was registered with.
        assertEquals("new", manager.getPassword(account()));
    }

    /** Keeps what a request delivered. */
    static class Recorder extends RequestListenerAdapter<IResponse> {
        IResponse response;
        VolleyError error;
        /**
         * Set last by onRequestFinished; the tests wait on it as the one sign that response or
         * error is final.
         */
        boolean finished;

        @Override
        public void onResponse(Request<IResponse> request, IResponse response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(Request<IResponse> request, VolleyError error) {
            this.error = error;
        }

        @Override
        public void onRequestFinished(Request<IResponse> request, String status) {
            finished = true;
        }
    }

    private Recorder coins() {
        Recorder recorder = new Recorder();
        // The anonymous TypeToken subclass captures the generic type MyResponse<Map> for Gson. The
        // header provider is given the activity, and the next test shows it prompts for sign-in
        // when there is no account.
        Volley.with(activity).load(UrlUtils.getApiUrl("/users/get_coin_num.json"))
                .setAuthTokenProvider(new MustAuthTokenHeadersProvider(activity))
                .execute(new TypeToken<MyResponse<Map>>() {}.getType(), recorder);
        return recorder;
    }

    @Test
    public void aRequestThatNeedsASignInAsksForOneAndCarriesTheToken() throws Exception {
        // With no account on the device, the request does not go out; a not-signed-in alert shows
        // instead.
        final Recorder refused = coins();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        assertEquals(activity.getString(R.string.not_signed_in), lastDialogMessage());
        // Declining the prompt must fail the request; onRequestFinished follows the error, so
        // waiting on finished is enough.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return refused.finished;
            }
        });
        // The message argument prints the actual error when the type check fails.
        assertTrue(String.valueOf(refused.error), refused.error instanceof AuthFailureError);

        Account account = new Account("13900000014", AccountUtils.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, "secret", null);
        // Server.register returns a token the server issued for this phone, so the stored token is
        // one it accepts.
        manager.setAuthToken(account, AccountUtils.AUTHTOKEN_TYPE, Server.register("13900000014", "secret"));
        final Recorder signedIn = coins();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return signedIn.finished;
            }
        });
        assertTrue(signedIn.response.isOk());
        // A successful authenticated call leaves no error recorded.
        assertFalse(signedIn.error != null);
    }
}
