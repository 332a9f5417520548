/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): runs the hunters on worker threads and hands results to their views on the main thread; a newer load for a view replaces the older one. */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Dispatcher {

    private final Context context;
    private final ExecutorService service = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The latest action of each view; touched on the main thread only. */
    private final Map<ImageView, Action> targets = new WeakHashMap<ImageView, Action>();

    Dispatcher(Context context) {
        this.context = context;
    }

    void dispatchSubmit(Action action, BitmapHunter hunter) {
        ImageView target = action.target.get();
        if (target != null) {
            targets.put(target, action);
        }
        service.execute(hunter);
    }

    void dispatchComplete(final Action action, final BitmapDrawable result) {
        mainHandler.post(new Runnable() {
            public void run() {
                complete(action, result);
            }
        });
    }

    void dispatchFailed(final Action action) {
        mainHandler.post(new Runnable() {
            public void run() {
                ImageView target = action.target.get();
                if (target != null && targets.get(target) == action) {
                    targets.remove(target);
                    if (action.callback != null) {
                        action.callback.onError();
                    }
                }
            }
        });
    }

    void complete(Action action, BitmapDrawable result) {
        ImageView target = action.target.get();
        if (target == null || (targets.containsKey(target) && targets.get(target) != action)) {
            return;
        }
        targets.remove(target);
        target.setImageDrawable(new PicassoDrawable(context.getResources(), result));
        if (action.callback != null) {
            action.callback.onSuccess();
        }
    }
}
