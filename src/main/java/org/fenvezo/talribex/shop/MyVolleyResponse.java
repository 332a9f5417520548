/*
 * Response with status, info and data fields; isOk is true only when status equals 1, and getData
 * returns data untyped.
 */
package org.fenvezo.talribex.shop;

import com.android.volley.toolbox.IResponse;

public class MyVolleyResponse<T> implements IResponse {
    private int status;
    private String info;
    private T data;

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public boolean isOk() {
        return (1 == status);
    }

    @Override
    public String getInfo() {
        return info;
    }
}
