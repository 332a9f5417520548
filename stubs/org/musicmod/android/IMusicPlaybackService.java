/* Plain stand-in for musicmod, the player the app hands its chants to (not rebuilt here): the playback service as the app calls it. */
package org.musicmod.android;

import android.os.RemoteException;

public interface IMusicPlaybackService {

    boolean isPlaying() throws RemoteException;

    /** The MUSIC id of the current track, -1 without one. */
    long getAudioId() throws RemoteException;

    /** The MUSIC id of the track getting ready to play, -1 without one. */
    long getPreparingId() throws RemoteException;

    String getTrackName() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;
}
