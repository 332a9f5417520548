/* Stand-in for Volley's JsonRequest: a request whose body is a JSON string, in the constructor forms this project calls. */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * Volley's JsonRequest also overrides the deprecated getPostBody and getPostBodyContentType; this
 * stub does not.
 */
public abstract class JsonRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    private final String mRequestBody;

    public JsonRequest(int method, String url, Request.StartListener<T> startListener,
            Request.FinishListener<T> finishListener, Response.ErrorListener<T> errorListener,
            String requestBody, Response.Listener<T> listener) {
        super(method, url, startListener, finishListener, errorListener);
        mRequestBody = requestBody;
        mListener = listener;
    }

    public JsonRequest(int method, String url, String requestBody, RequestListener<T> listener) {
        this(method, url, listener, listener, listener, requestBody, listener);
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(this, response);
        }
    }

    @Override
    public byte[] getBody() {
        return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
