/*
 * Adds two list tabs after the base tabs and binds the music service as soon as the fragment is
 * created.
 */
package org.fenvezo.talribex.arts.music;

import android.os.Bundle;

import org.fenvezo.talribex.R;
import org.musicmod.android.util.MusicUtils;
import org.talribex.app.TopTabFragment;

/**
 * The chants: the online list and the downloaded ones. The player is bound here, so that the
 * lists can play.
 */
public class MusicTopTabFragment extends TopTabFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds with the activity, not the fragment, as the context.
		MusicUtils.bindToService(getActivity());
	}

	@Override
	protected void createTabs() {
		super.createTabs();
		addTab(R.string.buddhaghosa, 0, MusicListFragment.class, null);
		addTab(R.string.downloaded, 0, MusicLocalListFragment.class, null);
	}
}
