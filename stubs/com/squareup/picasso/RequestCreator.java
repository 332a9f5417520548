/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): the options of one load and its target. */
package com.squareup.picasso;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class RequestCreator {

    private final Picasso picasso;
    private final Request request;
    private boolean fit;
    private boolean skipMemoryCache;

    RequestCreator(Picasso picasso, Request request) {
        this.picasso = picasso;
        this.request = request;
    }

    /** Scales the image to the target view's size. */
    public RequestCreator fit() {
        fit = true;
        return this;
    }

    /** With fit(), keeps the image's proportions inside the view. */
    public RequestCreator centerInside() {
        request.centerInside = true;
        return this;
    }

    public RequestCreator skipMemoryCache() {
        skipMemoryCache = true;
        return this;
    }

    public void into(ImageView target) {
        into(target, null);
    }

    public void into(ImageView target, Callback callback) {
        if (fit) {
            // Reads the view's size at once, so a view not yet laid out gives 0 and the image
            // keeps its own size, while Picasso defers a fit() request until the view has been
            // measured.
            request.targetWidth = target.getWidth();
            request.targetHeight = target.getHeight();
        }
        Action action = new Action(target, request, callback, skipMemoryCache);
        BitmapDrawable cached = skipMemoryCache ? null : picasso.cache.get(request.key());
        if (cached != null) {
            picasso.stats.dispatchCacheHit();
            picasso.dispatcher.complete(action, cached);
            return;
        }
        picasso.stats.dispatchCacheMiss();
        picasso.dispatcher.dispatchSubmit(action, picasso.bitmapHunterProvider.getBitmapHunter(picasso.context, picasso,
                picasso.dispatcher, picasso.cache, picasso.stats, action, picasso.downloader));
    }
}
