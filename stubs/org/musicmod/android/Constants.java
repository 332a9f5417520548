/* Plain stand-in for musicmod, the player the app hands its chants to (not rebuilt here): the broadcasts it sends. */
package org.musicmod.android;

public interface Constants {

    /** Playing started, paused or stopped. */
    String BROADCAST_PLAYSTATE_CHANGED = "org.musicmod.android.playstatechanged";

    /** Another track came up. */
    String BROADCAST_META_CHANGED = "org.musicmod.android.metachanged";
}
