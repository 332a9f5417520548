/*
 * Mirrors the music service's state in a title and a check box. update() reads the current track
 * and play state from MusicUtils.sService; it runs once on creation and again on every play-state
 * or track broadcast. Clicks on the box toggle playback through the same service.
 */
package org.fenvezo.talribex.arts.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import org.fenvezo.talribex.R;
import org.musicmod.android.Constants;
import org.musicmod.android.util.MusicUtils;

/**
 * Now playing: the current chant, and a box that plays and pauses it.
 */
public class BuddhaghosaPlaybackActivity extends RoboSherlockFragmentActivity implements Constants {

	private TextView mTitle;

	private CompoundButton mPlay;

	private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buddhaghosa_playback);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mPlay = (CompoundButton) findViewById(R.id.CB_play);
		mPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// update() enables the box only when the service is there with a track, so
					// clicks on an enabled box reach a bound service.
					if (MusicUtils.sService.isPlaying()) {
						MusicUtils.sService.pause();
					} else {
						MusicUtils.sService.play();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		IntentFilter filter = new IntentFilter(BROADCAST_PLAYSTATE_CHANGED);
		filter.addAction(BROADCAST_META_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver stays registered for the
		// activity's whole life, including while it is in the background.
		registerReceiver(mStatusListener, filter);
		update();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mStatusListener);
		super.onDestroy();
	}

	private void update() {
		try {
			// An audio id of -1 counts as no track, which shows the not-playing text and leaves
			// the box disabled and unchecked.
			boolean current = MusicUtils.sService != null && MusicUtils.sService.getAudioId() != -1;
			mTitle.setText(current ? MusicUtils.sService.getTrackName() : getString(R.string.not_playing));
			mPlay.setEnabled(current);
			mPlay.setChecked(current && MusicUtils.sService.isPlaying());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
