/* Plain stand-in for musicmod, the player the app hands its chants to (not rebuilt here): the playback service, in the app's
 * process over Android's MediaPlayer. It plays a queue of MUSIC ids in turn, each from its
 * downloaded file or else streamed from the server, and broadcasts its state changes. */
package org.musicmod.android;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;

import org.talribex.database.MusicDao;
import org.talribex.util.App;
import org.talribex.util.request.UrlUtils;

/**
 * Keeps one queue of ids and a position. open replaces both and calls startTrack, which releases
 * the old player and reads the track's name and url from MusicDao's provider. If a row is found,
 * it prepares a new MediaPlayer asynchronously and broadcasts the meta change. Until onPrepared
 * runs, getPreparingId reports that id and play does nothing. On completion the player moves to
 * the next id or, after the last one, stops with a play-state broadcast.
 */
public class MediaPlaybackService implements IMusicPlaybackService {

    private final Context mContext;
    private MediaPlayer mPlayer;
    private long[] mQueue = new long[0];
    private int mPosition;
    private long mAudioId = -1;
    private long mPreparingId = -1;
    private String mTrackName;
    private boolean mPlaying;

    public MediaPlaybackService(Context context) {
        mContext = context;
    }

    public boolean runsIn(Context context) {
        return mContext == context;
    }

    public void open(long[] ids, int position) {
        mQueue = ids;
        mPosition = position;
        startTrack();
    }

    private void startTrack() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlaying = false;
        long id = mQueue[mPosition];
        Cursor cursor = mContext.getContentResolver().query(ContentUris.withAppendedId(MusicDao.CONTENT_URI, id),
                null, null, null, null);
        String url;
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            mTrackName = cursor.getString(cursor.getColumnIndexOrThrow(MusicDao.Properties.Name.columnName));
            url = cursor.getString(cursor.getColumnIndexOrThrow(MusicDao.Properties.Music_url.columnName));
        } finally {
            cursor.close();
        }
        mAudioId = id;
        mPreparingId = id;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                mPreparingId = -1;
                player.start();
                mPlaying = true;
                notifyChange(Constants.BROADCAST_PLAYSTATE_CHANGED);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                if (mPosition + 1 < mQueue.length) {
                    mPosition++;
                    startTrack();
                } else {
                    mPlaying = false;
                    notifyChange(Constants.BROADCAST_PLAYSTATE_CHANGED);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                stopped();
                return true;
            }
        });
        try {
            mPlayer.setDataSource(App.Music.isMusicDownloaded(url) ? App.Music.getLocalMusicFile(url).getPath()
                    : UrlUtils.getMusicUrl(url));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            stopped();
        }
        notifyChange(Constants.BROADCAST_META_CHANGED);
    }

    private void stopped() {
        mPreparingId = -1;
        mPlaying = false;
        notifyChange(Constants.BROADCAST_PLAYSTATE_CHANGED);
    }

    private void notifyChange(String what) {
        mContext.sendBroadcast(new Intent(what));
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getAudioId() {
        return mAudioId;
    }

    public long getPreparingId() {
        return mPreparingId;
    }

    public String getTrackName() {
        return mTrackName;
    }

    public void pause() {
        if (mPlaying) {
            mPlayer.pause();
            mPlaying = false;
            notifyChange(Constants.BROADCAST_PLAYSTATE_CHANGED);
        }
    }

    public void play() {
        if (mPlayer != null && !mPlaying && mPreparingId == -1) {
            mPlayer.start();
            mPlaying = true;
            notifyChange(Constants.BROADCAST_PLAYSTATE_CHANGED);
        }
    }
}
