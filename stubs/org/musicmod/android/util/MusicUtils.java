/* Plain stand-in for musicmod, the player the app hands its chants to (not rebuilt here): the entry points to its playback service. */
package org.musicmod.android.util;

import android.content.Context;

import org.musicmod.android.IMusicPlaybackService;
import org.musicmod.android.MediaPlaybackService;

public class MusicUtils {

    /** The bound service, null until bindToService. */
    public static IMusicPlaybackService sService;

    public static void bindToService(Context context) {
        if (sService == null || !((MediaPlaybackService) sService).runsIn(context.getApplicationContext())) {
            sService = new MediaPlaybackService(context.getApplicationContext());
        }
    }

    /** Plays the MUSIC ids in turn, from the one at position. */
    public static void playAll(Context context, long[] ids, int position) {
        bindToService(context);
        ((MediaPlaybackService) sService).open(ids, position);
    }
}
