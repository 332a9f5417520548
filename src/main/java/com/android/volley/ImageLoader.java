/*
 * Keeps the FragmentActivity it is built with, and holds no other state.
 */
package com.android.volley;

import android.support.v4.app.FragmentActivity;

/**
 * One per activity (VolleyModule), tied to the activity that shows the images.
 */
public class ImageLoader {

    private final FragmentActivity mActivity;

    public ImageLoader(FragmentActivity activity) {
        mActivity = activity;
    }
}
