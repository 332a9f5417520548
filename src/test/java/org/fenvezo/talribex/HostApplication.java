/*
 * Test application that forces one content provider into existence before the real startup runs,
 * and reroutes receivers registered through the two-argument registerReceiver so that their
 * onReceive gets this application as its context.
 */
package org.fenvezo.talribex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.talribex.database.EntityContentProvider;

/**
 * The real application, started in the order a device uses: Android creates the manifest's
 * content providers on the main thread before Application.onCreate, Robolectric only on first use
 * (robolectric/robolectric#8461), which would build the injector on the download-reset thread.
 * And a receiver registered on the application gets the application as its context, as on a
 * device; Robolectric hands it the base context. robolectric.properties names this class.
 */
public class HostApplication extends TalribexApplication {

    @Override
    public void onCreate() {
        // Acquiring a client and closing it at once only serves to create the provider, and it has
        // to come before super.onCreate.
        getContentResolver().acquireContentProviderClient(EntityContentProvider.AUTHORITY).close();
        super.onCreate();
    }

    @Override
    public Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The wrapper drops the context it was handed and passes this application instead,
                // with the same intent.
                receiver.onReceive(HostApplication.this, intent);
            }
        }, filter);
    }
}
