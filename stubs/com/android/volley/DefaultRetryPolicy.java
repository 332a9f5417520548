/*
 * Stand-in for Volley's DefaultRetryPolicy, with noAttemptRemaining(), which this project calls to
 * stop further attempts.
 */
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 10000;
    public static final int DEFAULT_MAX_RETRIES = 1;

    private int mCurrentTimeoutMs = DEFAULT_TIMEOUT_MS;
    private int mCurrentRetryCount;
    private volatile boolean mNoAttemptRemaining;

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // The timeout never grows between attempts, unlike Volley's, which scales it by a backoff
        // multiplier.
        mCurrentRetryCount++;
        if (mNoAttemptRemaining || mCurrentRetryCount > DEFAULT_MAX_RETRIES) {
            throw error;
        }
    }

    public void noAttemptRemaining() {
        mNoAttemptRemaining = true;
    }
}
