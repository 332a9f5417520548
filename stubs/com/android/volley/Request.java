/*
 * Stand-in for Volley's Request, in the form this project calls it (start, finish and headers
 * callbacks, local-cache-only and response-before-deliver hooks). Written from the callers; the
 * RequestQueue beside it runs it over HTTP.
 */
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    public interface StartListener<T> {
        void onStartRequest(Request<T> request);
    }

    public interface FinishListener<T> {
        void onRequestFinished(Request<T> request, String status);
    }

    public interface HeadersProvider {
        Map<String, String> getHeaders() throws AuthFailureError;
    }

    private final int mMethod;
    private final String mUrl;
    private final StartListener<T> mStartListener;
    private final FinishListener<T> mFinishListener;
    private final Response.ErrorListener<T> mErrorListener;
    private HeadersProvider mHeadersProvider;
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    private Response.Listener<T> mResponseBeforeDeliverListener;
    private boolean mShouldCache = true;
    private boolean mLocalCacheOnly;
    private volatile boolean mCanceled;

    public Request(int method, String url, StartListener<T> startListener, FinishListener<T> finishListener,
            Response.ErrorListener<T> errorListener) {
        mMethod = method;
        mUrl = url;
        mStartListener = startListener;
        mFinishListener = finishListener;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Request<?> setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    public Request<?> setLocalCacheOnly(boolean localCacheOnly) {
        mLocalCacheOnly = localCacheOnly;
        return this;
    }

    public boolean isLocalCacheOnly() {
        return mLocalCacheOnly;
    }

    public Request<?> setHeadersProvider(HeadersProvider headersProvider) {
        mHeadersProvider = headersProvider;
        return this;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mHeadersProvider == null) {
            return Collections.emptyMap();
        }
        return mHeadersProvider.getHeaders();
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public Request<?> setResponseBeforeDeliverListener(Response.Listener<T> listener) {
        mResponseBeforeDeliverListener = listener;
        return this;
    }

    public Response.Listener<T> getResponseBeforeDeliverListener() {
        return mResponseBeforeDeliverListener;
    }

    /**
     * Always null unless overridden, where Volley's Request encodes getParams() here, a method
     * this stub lacks.
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(this, error);
        }
    }

    void notifyStart() {
        if (mStartListener != null) {
            mStartListener.onStartRequest(this);
        }
    }

    void finish(String status) {
        if (mFinishListener != null) {
            mFinishListener.onRequestFinished(this, status);
        }
    }
}
