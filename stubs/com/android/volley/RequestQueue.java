/*
 * Stand-in for Volley's RequestQueue: runs each request over HTTP (HttpURLConnection) on worker
 * threads, retrying timeouts and refused credentials as the request's RetryPolicy allows, and
 * delivers start, result and finish on the main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Cache mCache;

    public RequestQueue(Cache cache, int threadPoolSize) {
        mCache = cache;
        // Requests run from construction on, where Volley's RequestQueue runs nothing until
        // start() is called; this one has no start or stop.
        mExecutor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public <T> Request<T> add(final Request<T> request) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.notifyStart();
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    request.notifyStart();
                }
            });
        }
        mExecutor.execute(new Runnable() {
            public void run() {
                dispatch(request);
            }
        });
        return request;
    }

    private <T> void dispatch(final Request<T> request) {
        Response<T> response;
        try {
            // A request canceled before this runs is still fetched and parsed, unlike Volley's
            // dispatcher, which drops it first; only the later steps check the flag.
            response = request.parseNetworkResponse(fetch(request));
            if (response.isSuccess() && request.getResponseBeforeDeliverListener() != null && !request.isCanceled()) {
                request.getResponseBeforeDeliverListener().onResponse(request, response.result);
            }
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        mMainHandler.post(new Runnable() {
            public void run() {
                if (request.isCanceled()) {
                    request.finish("canceled");
                } else if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                    request.finish("success");
                } else {
                    request.deliverError(result.error);
                    request.finish("error");
                }
            }
        });
    }

    private NetworkResponse fetch(Request<?> request) throws VolleyError {
        boolean cacheable = request.shouldCache() && methodName(request).equals("GET");
        Cache.Entry entry = cacheable || request.isLocalCacheOnly() ? mCache.get(request.getUrl()) : null;
        if (entry != null && (request.isLocalCacheOnly() || !entry.isExpired())) {
            return new NetworkResponse(200, entry.data, entry.responseHeaders);
        }
        if (request.isLocalCacheOnly()) {
            throw new NoConnectionError(new IOException("not in the local cache: " + request.getUrl()));
        }
        while (true) {
            try {
                NetworkResponse response = perform(request);
                if (cacheable) {
                    // The entry is built from the reply's headers, not taken from the cacheEntry
                    // that parseNetworkResponse returns as in Volley, and an expired one is simply
                    // fetched again, with no conditional headers or refresh while serving.
                    Cache.Entry fresh = com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response);
                    if (fresh != null) {
                        mCache.put(request.getUrl(), fresh);
                    }
                }
                return response;
            } catch (TimeoutError e) {
                request.getRetryPolicy().retry(e);
            } catch (AuthFailureError e) {
                request.getRetryPolicy().retry(e);
            }
        }
    }

    private static String methodName(Request<?> request) throws AuthFailureError {
        int method = request.getMethod();
        if (method == Request.Method.DEPRECATED_GET_OR_POST) {
            return request.getBody() == null ? "GET" : "POST";
        }
        return METHODS[method];
    }

    private static NetworkResponse perform(Request<?> request) throws VolleyError {
        Map<String, String> headers = request.getHeaders();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setRequestMethod(methodName(request));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            Map<String, String> responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            NetworkResponse response = new NetworkResponse(status, data.toByteArray(), responseHeaders);
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthFailureError(response);
            }
            if (status < 200 || status > 299) {
                throw new ServerError(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (IOException e) {
            // A malformed URL, being an IOException, also lands here, where Volley's BasicNetwork
            // raises a RuntimeException for it instead.
            throw new NoConnectionError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
