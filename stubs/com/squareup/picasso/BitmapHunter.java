/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): decodes one request on a worker thread, keeps the result in the memory cache and hands it to the dispatcher. */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public abstract class BitmapHunter implements Runnable {

    protected final Context context;
    protected final Downloader downloader;
    /** Set when the image may only come from the disk cache. */
    protected boolean loadFromLocalCacheOnly;
    private final Dispatcher dispatcher;
    private final Cache cache;
    private final Action action;

    public BitmapHunter(Context context, Picasso picasso, Dispatcher dispatcher, Cache cache, Stats stats, Action action,
            Downloader downloader) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.cache = cache;
        this.action = action;
        this.downloader = downloader;
    }

    /** The image, or null when there is none. */
    public abstract BitmapDrawable decode(Request data) throws IOException;

    @Override
    public void run() {
        BitmapDrawable result = null;
        try {
            result = decode(action.request);
        } catch (IOException e) {
            result = null;
        } catch (RuntimeException e) {
            result = null;
        }
        if (result == null) {
            dispatcher.dispatchFailed(action);
            return;
        }
        if (!action.skipMemoryCache) {
            cache.set(action.request.key(), result);
        }
        dispatcher.dispatchComplete(action, result);
    }
}
