/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): one load bound for one image view. */
package com.squareup.picasso;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class Action {

    final WeakReference<ImageView> target;
    final Request request;
    final Callback callback;
    final boolean skipMemoryCache;

    Action(ImageView target, Request request, Callback callback, boolean skipMemoryCache) {
        this.target = new WeakReference<ImageView>(target);
        this.request = request;
        this.callback = callback;
        this.skipMemoryCache = skipMemoryCache;
    }

    public Request getRequest() {
        return request;
    }
}
