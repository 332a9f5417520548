/*
 * Response envelope whose private fields have no setters and are filled by deserialization; only a
 * status of exactly 1 counts as success.
 */
package org.talribex.ui.settings;

import com.android.volley.toolbox.IResponse;

/**
 * my response
 */
public class MyResponse<T> implements IResponse {
    private T data;
    private String info;
    private int status;

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public boolean isOk() {
        return status == 1;

    }

}
