package org.fenvezo.talribex;

import org.talribex.database.EntityContentProvider;

/**
 * The real application, started in the order a device uses: Android creates the manifest's
 * content providers on the main thread before Application.onCreate, Robolectric only on first use
 * (robolectric/robolectric#8461), which would build the injector on the download-reset thread.
 * robolectric.properties names this class.
 */
public class HostApplication extends TalribexApplication {

    @Override
    public void onCreate() {
        getContentResolver().acquireContentProviderClient(EntityContentProvider.AUTHORITY).close();
        super.onCreate();
    }
}
