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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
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
import org.talribex.accounts.AccountUtils;
import org.talribex.database.Notice;
import org.talribex.database.NoticeDao;
import org.talribex.database.OfferingCategory;
import org.talribex.database.OfferingCategoryDao;
import org.talribex.testing.Server;
import org.talribex.ui.settings.MyResponse;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.AuthTokenHeadersProvider;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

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
        T response;
        VolleyError error;
        boolean finished;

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
        }

        boolean isFinished() {
            return finished;
        }
    }

    private final RoboSherlockFragmentActivity activity = Robolectric.setupActivity(RoboSherlockFragmentActivity.class);

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private static List<Long> ids(Cursor cursor) {
        List<Long> ids = new ArrayList<Long>();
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
                return first.finished && adapter.getCount() == 10;
            }
        });
        assertEquals(1L, (long) ids(adapter.getCursor()).get(0));

        final Recorder<IResponse<List>> next = new Recorder<IResponse<List>>();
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
        assertNull(recorder.error);
    }

    @Test
    public void aCancelledPageLeavesTheListAsItWas() throws Exception {
        final Recorder<IResponse<List>> recorder = new Recorder<IResponse<List>>();
        LoadMoreCursorAdapter adapter = new LoadMoreCursorAdapter(activity, null, android.R.layout.simple_list_item_1, Holder.class);
        synchronized (Server.start()) {
            Volley.with(activity).load(UrlUtils.getApiUrl("/fenvezo_feed/get_notice_list")).persist(NoticeDao.CONTENT_URI)
                    .addInList(NoticeDao.Properties.Id.columnName, new Integer[]{0})
                    .into(adapter, new TypeToken<MyResponse<List<Notice>>>() {}.getType(), recorder).cancel();
        }
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.finished && rows(NoticeDao.CONTENT_URI) == 10;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());
    }

    private int rows(android.net.Uri table) {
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
        assertEquals("1.1", ((Map) result.get().getData()).get("version_name"));
    }

    @Test
    public void aStatusZeroReplyDeliversItsInfo() throws Exception {
        final Recorder<IResponse> recorder = new Recorder<IResponse>();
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
        Volley.with(activity).load(UrlUtils.getApiUrl("/users/get_coin_num.json"))
                .setAuthTokenProvider(new AuthTokenHeadersProvider(activity))
                .execute(new TypeToken<MyResponse<Map>>() {}.getType(), recorder);
        return recorder;
    }

    private Account signIn(String token) {
        Account account = new Account("13900000002", AccountUtils.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(activity);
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
        assertTrue(String.valueOf(anonymous.error), anonymous.error instanceof AuthFailureError);

        signIn(Server.register("13900000002", "secret"));
        final Recorder<IResponse> signedIn = coins();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return signedIn.finished;
            }
        });
        assertEquals(100.0, ((Map) signedIn.response.getData()).get("puti_coin"));
    }

    @Test
    public void aRefusedTokenAsksTheUserAndSigningOutEndsTheRequest() throws Exception {
        signIn("expired-token");
        final Recorder<IResponse> recorder = coins();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Server.await(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.finished;
            }
        });
        assertTrue(String.valueOf(recorder.error), recorder.error instanceof AuthFailureError);
        assertNull(AccountUtils.getAccount(activity));
    }
}
