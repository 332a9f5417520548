/* Stand-in for Volley's RetryPolicy. */
package com.android.volley;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Prepares another attempt, or throws the error when none remains. */
    void retry(VolleyError error) throws VolleyError;
}
