/*
 * Stand-in for the com.jallemex download manager fork the app calls: downloads over HTTP on worker
 * threads into public storage, broadcasts progress as android.intent.action.DOWNLOAD_REPORT_PROGRESS
 * (extra_download_id, extra_download_status, extra_download_progress) and runs each enqueue
 * callback on the main thread when its download ends.
 */
package com.jallemex.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager {

    public static final String ACTION_DOWNLOAD_REPORT_PROGRESS = "android.intent.action.DOWNLOAD_REPORT_PROGRESS";
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";
    public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";
    public static final String EXTRA_DOWNLOAD_PROGRESS = "extra_download_progress";

    /** Statuses as translateStatus gives them. */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /** Statuses as the broadcasts carry them: HTTP-like, 4xx and 5xx meaning failure. */
    private static final int RAW_PENDING = 190;
    private static final int RAW_RUNNING = 192;
    private static final int RAW_SUCCESS = 200;
    private static final int RAW_ERROR = 400;

    public interface DownloadManagerRunnable {
        void run(long id, Request request, boolean success);
    }

    public static class Request {
        private final Uri mUri;
        private File mDestination;

        public Request(Uri uri) {
            mUri = uri;
        }

        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            mDestination = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return this;
        }

        public Uri getDestinationUri() {
            return mDestination == null ? null : Uri.fromFile(mDestination);
        }
    }

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ids start from the current time in milliseconds, whereas the platform's download manager
     * hands out its provider's row ids.
     */
    private final AtomicLong mNextId = new AtomicLong(System.currentTimeMillis());
    private final Map<Long, Boolean> mDeleted = new ConcurrentHashMap<Long, Boolean>();
    private Context mContext;

    /** Downloads are kept by the manager itself: the resolver and package name are not needed. */
    public DownloadManager(ContentResolver resolver, String packageName) {
    }

    /**
     * From here on the manager reports progress and completion through the context.
     */
    public void startListeningActionDownloadComplete(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Android's download manager also has STATUS_PAUSED for raw statuses 193 to 196; here those,
     * like every status outside 190, 192 and 200 to 299, give STATUS_FAILED.
     */
    public static int translateStatus(int status) {
        if (status == RAW_PENDING) {
            return STATUS_PENDING;
        } else if (status == RAW_RUNNING) {
            return STATUS_RUNNING;
        } else if (status >= 200 && status < 300) {
            return STATUS_SUCCESSFUL;
        }
        return STATUS_FAILED;
    }

    public long enqueue(final Request request, final DownloadManagerRunnable onComplete) {
        final long id = mNextId.getAndIncrement();
        final Runnable work = new Runnable() {
            public void run() {
                final boolean success = download(id, request);
                if (!success) {
                    request.mDestination.delete();
                }
                mDeleted.remove(id);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (onComplete != null) {
                            onComplete.run(id, request, success);
                        }
                    }
                });
            }
        };
        // As with a download service, the download starts after the caller has kept the id it
        // gets here, so its reports find the caller's row.
        mMainHandler.post(new Runnable() {
            public void run() {
                report(id, RAW_PENDING, 0);
                mExecutor.execute(work);
            }
        });
        return id;
    }

    /**
     * Stops the download with this id if it still runs; it then ends as failed.
     */
    public void markRowDeleted(long id) {
        // Only a running download is affected here, and the file of a download that has already
        // ended stays; the platform's download manager also removes the file of a row marked
        // deleted.
        mDeleted.put(id, Boolean.TRUE);
    }

    private boolean download(long id, Request request) {
        HttpURLConnection connection = null;
        int status = RAW_ERROR;
        try {
            connection = (HttpURLConnection) new URL(request.mUri.toString()).openConnection();
            status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                long length = connection.getContentLength();
                request.mDestination.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(request.mDestination);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int reported = -1;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (mDeleted.containsKey(id)) {
                            throw new IOException("download " + id + " deleted");
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = length > 0 ? (int) (done * 100 / length) : 0;
                        if (progress != reported && progress < 100) {
                            report(id, RAW_RUNNING, progress);
                            reported = progress;
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            status = RAW_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        boolean success = status >= 200 && status < 300;
        report(id, success ? RAW_SUCCESS : (status >= 400 ? status : RAW_ERROR), success ? 100 : 0);
        return success;
    }

    private void report(long id, int status, int progress) {
        if (mContext != null) {
            Intent intent = new Intent(ACTION_DOWNLOAD_REPORT_PROGRESS);
            intent.putExtra(EXTRA_DOWNLOAD_ID, id);
            intent.putExtra(EXTRA_DOWNLOAD_STATUS, status);
            intent.putExtra(EXTRA_DOWNLOAD_PROGRESS, progress);
            mContext.sendBroadcast(intent);
        }
    }
}
