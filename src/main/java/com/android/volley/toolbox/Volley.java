/*
 * Starts a request chain. Each with() call makes a fresh holder of the context, the Gson and the
 * RequestQueue taken from the context's RoboGuice injector, and each load method hands that holder
 * to a new RequestBuilder.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;

import roboguice.RoboGuice;

/**
 * Entry point of the request builders: Volley.with(context).load(url)... The queue and the Gson
 * come from the context's injector, so every builder shares the app's one RequestQueue.
 */
public class Volley {

    /**
     * Number of worker threads given to queues made by newRequestQueue.
     */
    private static final int THREAD_POOL_SIZE = 4;

    public final Context context;
    public Gson gson;
    public final RequestQueue requestQueue;

    public Volley(Context context) {
        this.context = context;
        this.gson = RoboGuice.getInjector(context).getInstance(Gson.class);
        this.requestQueue = RoboGuice.getInjector(context).getInstance(RequestQueue.class);
    }

    public static Volley with(Context context) {
        return new Volley(context);
    }

    /**
     * The given Gson serializes request bodies of this builder chain only.
     */
    public static Volley with(Context context, Gson gson) {
        Volley volley = new Volley(context);
        // Set after the constructor, replacing the injected Gson on this holder only.
        volley.gson = gson;
        return volley;
    }

    public RequestBuilder load() {
        return new RequestBuilder(this, null);
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(this, url);
    }

    /**
     * execute() on the returned builder waits for the response, so it must not run on the main
     * thread.
     */
    public RequestBuilder blockingLoad(String url) {
        return new RequestBuilder(this, url, true);
    }

    public static RequestQueue newRequestQueue(Context context) {
        // Builds a queue of its own with a new Cache, not the injected queue.
        return new RequestQueue(new Cache(), THREAD_POOL_SIZE);
    }
}
