/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): loads images from the network, a file or its caches on worker threads and sets them on image views. */
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class Picasso {

    public interface BitmapHunterProvider {
        BitmapHunter getBitmapHunter(Context context, Picasso picasso, Dispatcher dispatcher, Cache cache, Stats stats,
                Action action, Downloader downloader);
    }

    private static Picasso sSingleton;

    final Context context;
    final Dispatcher dispatcher;
    final Cache cache = new Cache();
    final Stats stats = new Stats();
    final Downloader downloader;
    final BitmapHunterProvider bitmapHunterProvider;

    Picasso(Context context, BitmapHunterProvider bitmapHunterProvider) {
        this.context = context;
        this.bitmapHunterProvider = bitmapHunterProvider;
        this.downloader = new Downloader(context);
        this.dispatcher = new Dispatcher(context);
    }

    public static synchronized Picasso with(Context context) {
        if (sSingleton == null) {
            sSingleton = new Builder(context).build();
        }
        return sSingleton;
    }

    public RequestCreator load(String path) {
        return load(path, null);
    }

    public RequestCreator load(String path, Object tag) {
        // An empty or blank path is parsed like any other path here, whereas Picasso's own
        // load(String) throws IllegalArgumentException for it.
        return new RequestCreator(this, new Request(path == null ? null : Uri.parse(path), null, tag));
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, new Request(null, file, null));
    }

    /** Empties the memory cache. */
    public void clear() {
        cache.clear();
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public static class Builder {
        private final Context context;
        private BitmapHunterProvider bitmapHunterProvider;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder bitmapHunterProvider(BitmapHunterProvider provider) {
            bitmapHunterProvider = provider;
            return this;
        }

        public Picasso build() {
            BitmapHunterProvider provider = bitmapHunterProvider;
            if (provider == null) {
                provider = new BitmapHunterProvider() {
                    public BitmapHunter getBitmapHunter(Context context, Picasso picasso, Dispatcher dispatcher, Cache cache,
                            Stats stats, Action action, Downloader downloader) {
                        return new NetworkBitmapHunter(context, picasso, dispatcher, cache, stats, action, downloader);
                    }
                };
            }
            return new Picasso(context, provider);
        }
    }
}
