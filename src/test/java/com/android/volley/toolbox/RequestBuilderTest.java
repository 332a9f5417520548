/*
 * Robolectric tests of the fluent Volley.with(...).load(...) builder, run against the test server.
 * They cover paging into a LoadMoreCursorAdapter through a content table, cancellation and races
 * with the main looper, blocking loads, status replies, auth-token headers and the sign-in dialog,
 * and progress-dialog listeners. Recorder captures each request's callbacks, and every test polls
 * Server.await until the callbacks it needs have arrived.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.talribex.accounts.AccountUtils;
import org.talribex.database.Notice;
import org.talribex.database.NoticeDao;
import org.talribex.database.OfferingCategory;
import org.talribex.database.OfferingCategoryDao;
import org.talribex.testing.Server;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.request.UrlUtils;
import org.fenvezo.talribex.shop.MyRequestListenerWithProgress;
import org.talribex.util.volley.AuthTokenHeadersProvider;
import org.talribex.util.volley.MyAuthTokenProvider;
import org.talribex.util.volley.RequestListenerWithProgress;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    /**
     * A row holder that binds nothing; it is the generic ViewHolder of this package, which takes a
     * context and a view, and the adapters here are given it by class.
     */
    public static class Holder extends ViewHolder<Cursor> {
        public Holder(Context context, View view) {
            super(context, view);
        }

        @Override
        public void populateViews(Cursor cursor) {
        }
    }

    /** Keeps what a request delivered. */
    static class Recorder<T> extends RequestListenerAdapter<T> {
        /**
         * These fields hold the last response and error, and finished and status are set only by
         * onRequestFinished; the tests poll them through Server.await.
         */
        T response;
        VolleyError error;
        boolean finished;
        String status;

        @Override
        public void onResponse(Request<T> request, T response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(Request<T> request, VolleyError error) {
            this.error = error;
        }

        @Override
        public void onRequestFinished(Request<T> request, String status) {
            finished = true;
            this.status = status;
        }

        boolean isFinished() {
            return finished;
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set up activity.
     */
    private final RoboSherlockFragmentActivity activity = Robolectric.setupActivity(RoboSherlockFragmentActivity.class);

    @BeforeClass
    public static void startServer() {
        // The server is started once, before any test in the class.
        Server.start();
    }

    private static List<Long> ids(Cursor cursor) {
        List<Long> ids = new ArrayList<Long>();
        // This moves the cursor itself and collects _id values in cursor order.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        return ids;
    }

    @Test
    public void aPageGoesIntoTheTableAndTheNextPageIsAppended() throws Exception {
        final LoadMoreCursorAdapter adapter = new LoadMoreCursorAdapter(activity, null, android.R.layout.simple_list_item_1, Holder.class);
        final Recorder<IResponse<List>> first = new Recorder<IResponse<List>>();
        Volley.with(activity).load(UrlUtils.getApiUrl("/fenvezo_feed/get_notice_list")).persist(NoticeDao.CONTENT_URI)
                .addInList(NoticeDao.Properties.Id.columnName, new Integer[]{0})
                .addCustomSortOrder(NoticeDao.Properties.Id.columnName)
                .into(adapter, new TypeToken<MyResponse<List<Notice>>>() {}.getType(), first);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both the finished callback and the rows in the adapter are awaited, since the
                // assertions need both.
                return first.finished && adapter.getCount() == 10;
            }
        });
        assertEquals(1L, (long) ids(adapter.getCursor()).get(0));

        final Recorder<IResponse<List>> next = new Recorder<IResponse<List>>();
        // load() with no url and appendInto asks for the next page into the same adapter; the
        // check that follows wants ids 1 to 15 in order, with no gaps or repeats.
        Volley.with(activity).load().appendInto(adapter, next);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return next.finished && adapter.getCount() == 15;
            }
        });
        List<Long> expected = new ArrayList<Long>();
        for (long id = 1; id <= 15; id++) {
            expected.add(id);
        }
        assertEquals(expected, ids(adapter.getCursor()));
    }

    @Test
    public void aPageArrivingWhileTheMainThreadCreatesALoaderStillFillsTheList() throws Exception {
        final Recorder<IResponse<List>> recorder = new Recorder<IResponse<List>>();
        final LoadMoreCursorAdapter adapter = new LoadMoreCursorAdapter(activity, null, android.R.layout.simple_list_item_1, Holder.class);
        Volley.with(activity).load(UrlUtils.getApiUrl("/online_buddha/get_good_type_list")).persist(OfferingCategoryDao.CONTENT_URI)
                .into(adapter, new TypeToken<MyResponse<List<OfferingCategory>>>() {}.getType(), recorder);
        activity.getSupportLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The page is parsed and stored on the network thread meanwhile.
                long end = System.currentTimeMillis() + 3000;
                while (System.currentTimeMillis() < end && rows(OfferingCategoryDao.CONTENT_URI) == 0) {
                    Thread.yield();
                }
                // The bare Loader returned never delivers data; it only makes the loader's
                // creation overlap with the page arriving.
                return new Loader<Cursor>(activity);
            }

            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            }

            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.finished && adapter.getCount() == 3;
            }
        });
        // Even with that overlap, the request must finish with 3 rows and no error.
        assertNull(recorder.error);
    }

    @Test
    public void aCancelledPageLeavesTheListAsItWas() throws Exception {
        final Recorder<IResponse<List>> recorder = new Recorder<IResponse<List>>();
        LoadMoreCursorAdapter adapter = new LoadMoreCursorAdapter(activity, null, android.R.layout.simple_list_item_1, Holder.class);
        // The request is sent and cancelled while this thread holds the monitor of the object that
        // Server.start() returns.
        synchronized (Server.start()) {
            Volley.with(activity).load(UrlUtils.getApiUrl("/fenvezo_feed/get_notice_list")).persist(NoticeDao.CONTENT_URI)
                    .addInList(NoticeDao.Properties.Id.columnName, new Integer[]{0})
                    .into(adapter, new TypeToken<MyResponse<List<Notice>>>() {}.getType(), recorder).cancel();
        }
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for the listener to finish and for 10 rows in the table, without
                // looking at the adapter.
                return recorder.finished && rows(NoticeDao.CONTENT_URI) == 10;
            }
        });
        // The main looper is drained before and after a real sleep, so any late delivery to the
        // adapter would have run before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());
    }

    private int rows(android.net.Uri table) {
        // Counts rows by querying the whole table; the finally block closes the cursor even if
        // getCount throws.
        Cursor cursor = activity.getContentResolver().query(table, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aBlockingLoadReturnsTheResponse() throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // blockingLoad waits for the reply, so it runs on a worker thread while this thread polls
        // for the Future.
        final Future<IResponse> result = worker.submit(new Callable<IResponse>() {
            public IResponse call() {
                return Volley.with(activity).blockingLoad(UrlUtils.getApiUrl("/version_update/get_android_version"))
                        .execute(new TypeToken<MyResponse<Map>>() {}.getType(), null);
            }
        });
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return result.isDone();
            }
        });
        assertTrue(result.get().isOk());
        // The data of this reply is parsed as a raw Map.
        assertEquals("1.1", ((Map) result.get().getData()).get("version_name"));
    }

    @Test
    public void aStatusZeroReplyDeliversItsInfo() throws Exception {
        final Recorder<IResponse> recorder = new Recorder<IResponse>();
        // The reply is checked through response, not error: isOk is false and its info text is
        // passed on.
        Volley.with(activity).load(UrlUtils.getApiUrl("/users/send_code")).addParam("phone_number", "13900000001")
                .addParam("type", "2").execute(recorder);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.finished;
            }
        });
        assertFalse(recorder.response.isOk());
        assertEquals("This phone number is not registered", recorder.response.getInfo());
    }

    private Recorder<IResponse> coins() throws Exception {
        final Recorder<IResponse> recorder = new Recorder<IResponse>();
        // The header provider built from the activity supplies the stored account's token, if
        // there is one.
        Volley.with(activity).load(UrlUtils.getApiUrl("/users/get_coin_num.json"))
                .setAuthTokenProvider(new AuthTokenHeadersProvider(activity))
                .execute(new TypeToken<MyResponse<Map>>() {}.getType(), recorder);
        return recorder;
    }

    private Account signIn(String token) {
        Account account = new Account("13900000002", AccountUtils.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(activity);
        // The account is added directly and given a token of the app's token type, so the provider
        // finds it without any sign-in screen.
        manager.addAccountExplicitly(account, "secret", null);
        manager.setAuthToken(account, AccountUtils.AUTHTOKEN_TYPE, token);
        return account;
    }

    @Test
    public void theTokenGoesWithARequestOnlyWhenSignedIn() throws Exception {
        final Recorder<IResponse> anonymous = coins();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return anonymous.finished;
            }
        });
        // The error's text is the failure message, so an unexpected error shows what it was.
        assertTrue(String.valueOf(anonymous.error), anonymous.error instanceof AuthFailureError);

        // The token handed back by Server.register is the one stored for the account.
        signIn(Server.register("13900000002", "secret"));
        final Recorder<IResponse> signedIn = coins();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return signedIn.finished;
            }
        });
        // Gson reads JSON numbers inside a raw Map as Double, hence 100.0.
        assertEquals(100.0, ((Map) signedIn.response.getData()).get("puti_coin"));
    }

    @Test
    public void aRefusedTokenAsksTheUserAndSigningOutEndsTheRequest() throws Exception {
        // The token stored here is refused, which makes a dialog appear.
        signIn("expired-token");
        final Recorder<IResponse> recorder = coins();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        // Choosing the negative button must finish the request with an AuthFailureError and leave
        // no account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.finished;
            }
        });
        assertTrue(String.valueOf(recorder.error), recorder.error instanceof AuthFailureError);
        assertNull(AccountUtils.getAccount(activity));
    }

    @Test
    public void withoutAUrlTheAdapterShowsTheTablesRows() throws Exception {
        // A row is inserted locally only; load() with no url must show just what the table holds.
        new Notice(1, "Local", 1L, 1L, 1, new Date(0), new Date(0)).insertToContentProvider(activity);
        final ListAdapter adapter = Volley.with(activity).load().persist(NoticeDao.CONTENT_URI)
                .intoAdapter(android.R.layout.simple_list_item_1, Holder.class, null);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 1;
            }
        });
    }

    @Test
    public void aRestartWhileTheLastRestartsRowsAreQueuedShowsTheNewestRows() throws Exception {
        for (long id = 1; id <= 3; id++) {
            new Notice(id, "Local", 1L, 1L, 1, new Date(0), new Date(0)).insertToContentProvider(activity);
        }
        final LoadMoreCursorAdapter adapter = new LoadMoreCursorAdapter(activity, null, android.R.layout.simple_list_item_1, Holder.class);
        // Each into call with the same adapter restarts its load, with id lists of {1}, then {1,
        // 2}, then {1, 2, 3}.
        Volley.with(activity).load().persist(NoticeDao.CONTENT_URI).addInList(NoticeDao.Properties.Id.columnName, new Integer[]{1}).into(adapter);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 1;
            }
        });
        Volley.with(activity).load().persist(NoticeDao.CONTENT_URI).addInList(NoticeDao.Properties.Id.columnName, new Integer[]{1, 2}).into(adapter);
        // The main thread is held until that loader's rows wait in its queue.
        long end = System.currentTimeMillis() + 3000;
        // This waits, for at most 3 seconds, until the main looper has work queued, meaning the
        // second load's rows are waiting, and then starts the third load before they are handled.
        while (System.currentTimeMillis() < end && shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.yield();
        }
        Thread.sleep(100);
        Volley.with(activity).load().persist(NoticeDao.CONTENT_URI).addInList(NoticeDao.Properties.Id.columnName, new Integer[]{1, 2, 3}).into(adapter);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                // The final count of 3 shows that the rows of the newest load, not the queued
                // older ones, end up in the adapter.
                return adapter.getCount() == 3;
            }
        });
    }

    private Recorder<IResponse<List>> notices(final ListView list) throws Exception {
        final Recorder<IResponse<List>> recorder = new Recorder<IResponse<List>>();
        Volley.with(activity).load(UrlUtils.getApiUrl("/fenvezo_feed/get_notice_list")).persist(NoticeDao.CONTENT_URI, 77)
                .into(list, new TypeToken<MyResponse<List<Notice>>>() {}.getType(), android.R.layout.simple_list_item_1, Holder.class, recorder, false);
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.finished && list.getAdapter().getCount() == 10;
            }
        });
        return recorder;
    }

    @Test
    public void aListViewWithoutCriteriaLoadsAgain() throws Exception {
        ListView list = new ListView(activity);
        notices(list);
        // Loading a second time into the same ListView must finish with no error.
        assertNull(notices(list).error);
    }

    @Test
    public void aSecondLoadIntoTheSameAdapterCancelsTheFirst() throws Exception {
        LoadMoreCursorAdapter adapter = new LoadMoreCursorAdapter(activity, null, android.R.layout.simple_list_item_1, Holder.class);
        Recorder<IResponse<List>> second = new Recorder<IResponse<List>>();
        synchronized (Server.start()) {
            Request<IResponse<List>> first = Volley.with(activity).load(UrlUtils.getApiUrl("/fenvezo_feed/get_notice_list"))
                    .persist(NoticeDao.CONTENT_URI).addInList(NoticeDao.Properties.Id.columnName, new Integer[]{0})
                    .into(adapter, new TypeToken<MyResponse<List<Notice>>>() {}.getType(), new Recorder<IResponse<List>>());
            Volley.with(activity).load(UrlUtils.getApiUrl("/fenvezo_feed/get_notice_list")).persist(NoticeDao.CONTENT_URI)
                    .addInList(NoticeDao.Properties.Id.columnName, new Integer[]{0})
                    .into(adapter, new TypeToken<MyResponse<List<Notice>>>() {}.getType(), second);
            // The first request must already be cancelled when into returns for the second one,
            // while the monitor is still held.
            assertTrue(first.isCanceled());
        }
        awaitFinished(second);
    }

    private static void awaitFinished(final Recorder<?> recorder) throws Exception {
        // Polls only the finished flag, whatever the outcome.
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.finished;
            }
        });
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void theProgressDialogCancelsTheRunningRequestAndTakesAReplyWithoutInfo() throws Exception {
        Type type = new TypeToken<MyResponse<Map>>() {}.getType();
        String url = UrlUtils.getApiUrl("/version_update/get_android_version");
        Recorder recorder = new Recorder();
        // Both progress listener types are put through the same two runs, sharing one recorder.
        RequestListenerDecorator[] listeners = {new RequestListenerWithProgress(activity, recorder, null),
                new MyRequestListenerWithProgress(activity, recorder, null)};
        for (RequestListenerDecorator listener : listeners) {
            // The flag is reset before each run, because the recorder is shared across runs.
            recorder.finished = false;
            Volley.with(activity).load(url).execute(type, listener);
            awaitFinished(recorder);
            recorder.finished = false;
            synchronized (Server.start()) {
                Volley.with(activity).load(url).execute(type, listener);
                // Cancelling the latest dialog, the progress dialog, must end the running request
                // with the status "canceled".
                ShadowDialog.getLatestDialog().cancel();
            }
            awaitFinished(recorder);
            assertEquals("canceled", recorder.status);
        }

        final boolean[] ran = new boolean[1];
        // Here the listener has no inner listener, only a Runnable, which should run after a reply
        // is handled.
        RequestListenerWithProgress listener = new RequestListenerWithProgress(activity, null, new Runnable() {
            public void run() {
                ran[0] = true;
            }
        });
        listener.onStartRequest(null);
        // This reply carries a status and no info, and handling it must still lead to the Runnable
        // running.
        listener.onResponse(null, (IResponse) new Gson().fromJson("{\"status\":1}", MyResponse.class));
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ran[0];
            }
        });
    }

    /** Asks the user as a request's token provider does. */
    static class Decision extends MyAuthTokenProvider {
        Decision(Context context) {
            super(context);
        }

        /**
         * Returns no headers; only the dialog flow of the provider is used here.
         */
        public Map<String, String> getHeaders() {
            return null;
        }

        String ask() throws Exception {
            // Shows the not_signed_in question and returns the result of one of the two callables,
            // "positive" or "negative", according to the answer.
            return waitForMakeDecision(org.talribex.R.string.not_signed_in, new Callable<String>() {
                public String call() {
                    return "positive";
                }
            }, new Callable<String>() {
                public String call() {
                    return "negative";
                }
            });
        }
    }

    private String decide(final Decision decision, boolean positive) throws Exception {
        // ask blocks until the dialog is answered, so it runs on its own executor thread while
        // this thread waits for the dialog to show and then answers it.
        final Future<String> answer = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
            public String call() throws Exception {
                return decision.ask();
            }
        });
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        if (positive) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            // Cancelling closes the dialog without pressing any button.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
        }
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return answer.isDone();
            }
        });
        return answer.get();
    }

    @Test
    public void aDialogClosedWithoutAButtonIsANoEvenAfterAYes() throws Exception {
        Decision decision = new Decision(activity);
        assertEquals("positive", decide(decision, true));
        // The same provider is asked twice, and the earlier yes must not carry over to a dialog
        // closed without a button.
        assertEquals("negative", decide(decision, false));
    }
}
