/* Stand-in for Volley's RequestFuture: lets a worker thread wait for a request's result. It listens raw, so that
 * one future serves a request of any response type. */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> implements Future<T>, Response.Listener, Response.ErrorListener {

    private boolean mDone;
    private T mResult;
    private VolleyError mError;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<E>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void onResponse(Request request, Object response) {
        mDone = true;
        mResult = (T) response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(Request request, VolleyError error) {
        mDone = true;
        mError = error;
        notifyAll();
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException {
        while (!mDone) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!mDone) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException();
            }
            wait(left);
        }
        return result();
    }

    private T result() throws ExecutionException {
        if (mError != null) {
            throw new ExecutionException(mError);
        }
        return mResult;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // This always returns false and the request keeps running, while Volley's RequestFuture
        // cancels the request it was given through setRequest and returns true if it had not yet
        // finished.
        return false;
    }

    @Override
    public boolean isCancelled() {
        // This is always false, while Volley reports whether the request was canceled.
        return false;
    }

    @Override
    public synchronized boolean isDone() {
        return mDone;
    }
}
