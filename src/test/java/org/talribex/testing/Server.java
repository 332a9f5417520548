/*
 * Holds one lazily created ApiServer for the whole JVM and offers the tests' shared helpers around
 * it. start() must come first: every other method reaches the server through it, and it sets the
 * base-URL system properties. register and signIn create users through the server's own send-code
 * and sign-up calls over HTTP. await and awaitDialog poll a condition while advancing
 * Robolectric's main looper.
 */
package org.talribex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.talribex.accounts.AccountUtils;
import org.talribex.server.ApiServer;

/**
 * The API server stand-in, one per test JVM on a free port, with the app pointed at it through
 * its url settings, so it starts in @BeforeClass, before the application reads them; and a wait
 * that keeps the main looper running.
 */
public class Server {

    /**
     * Null until the first start(). It is static and never reset, so every test class in the JVM
     * shares one server and its users.
     */
    private static ApiServer server;

    /**
     * Synchronized so two callers cannot both see null and start two servers. The base URL that
     * start(0) returns carries the port that was actually bound.
     */
    public static synchronized ApiServer start() {
        if (server == null) {
            try {
                server = new ApiServer(ApiServer.defaultDataFile());
                String base = server.start(0);
                // Both the API URL and the resource URL point at the same server.
                System.setProperty("talribex.api_base_url", base);
                System.setProperty("talribex.resource_base_url", base);
            } catch (IOException e) {
                // A failed start is rethrown unchecked and leaves server null, so the next call
                // tries again.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Shows the fragment in a Sherlock activity with the app's injector, as the sections are shown. */
    public static RoboSherlockFragmentActivity host(Fragment fragment) {
        RoboSherlockFragmentActivity activity = Robolectric.setupActivity(RoboSherlockFragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the pending transaction now means the fragment's view exists when this returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /** Signs a new user in on this device; returns the token. */
    public static String signIn(Context context, String phone) throws IOException {
        // Uses the fixed password "secret" and stores account, password and token just as a
        // sign-in through the app would.
        String token = register(phone, "secret");
        Account account = new Account(phone, AccountUtils.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(context);
        manager.addAccountExplicitly(account, "secret", null);
        manager.setAuthToken(account, AccountUtils.AUTHTOKEN_TYPE, token);
        return token;
    }

    /** Runs the main looper, its clock 10 ms ahead each turn, until the condition holds; fails after thirty seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor advances the looper clock 10 ms and runs whatever falls due, so delayed
            // posts fire. The real 5 ms sleep gives other threads, such as the server's, time to
            // make progress.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until an alert dialog shows this message. */
    public static void awaitDialog(final String message) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Guards against there being no alert yet, or an alert without a message view.
                TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
                return text != null && dialog.isShowing() && message.equals(text.getText().toString());
            }
        });
    }

    /** Registers a user straight with the server; returns the auth token. */
    public static String register(String phone, String password) throws IOException {
        // Asks the server for a code first, so codeFor(phone) has one to put in the sign-up body.
        call("GET", "/api/v1/users/send_code?type=1&phone_number=" + phone, null, null);
        String reply = call("POST", "/api/v1/users", "{\"user\":{\"login\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"verify_code\":\"" + start().codeFor(phone) + "\"}}", null);
        // The regex keeps only the auth_token value. If the reply has no such field, or spans
        // lines that the dot cannot cross, replaceAll matches nothing and the whole reply is
        // returned.
        return reply.replaceAll(".*\"auth_token\":\"([^\"]+)\".*", "$1");
    }

    /** Calls the server straight, with the token when there is one; returns the reply. */
    public static String call(String method, String path, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(start().baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            // The token goes in the Authorization header as "Token token=" followed by the value.
            connection.setRequestProperty("Authorization", "Token token=" + token);
        }
        if (body != null) {
            // Output must be enabled before getOutputStream, and writing the body turns the
            // request into one with a body.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // HttpURLConnection throws IOException for an error status here, so a failing call
        // surfaces as an exception rather than an error body.
        InputStream in = connection.getInputStream();
        try {
            // The \A delimiter makes next() return the whole stream as one token. An empty body
            // makes it throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
