/*
 * Bottom-tab fragment for the puja section, with exhibition, management and store tabs. It
 * refreshes the lists after a puja is created, and it calls clear on the shared Picasso when its
 * view is destroyed.
 */
package org.fenvezo.talribex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.squareup.picasso.Picasso;

import org.talribex.app.TabBottomFragment;
import org.fenvezo.talribex.shop.BuddhaListFragment;
import org.fenvezo.talribex.shop.MyBuddhaListFragment;
import org.fenvezo.talribex.shop.ShoppingFragment;

import roboguice.RoboGuice;

public class PujaHomeFragment extends TabBottomFragment {

	@Override
	protected void createTabs() {
		super.createTabs();
		addTab(R.string.exhibition, R.drawable.ic_exhibition, BuddhaListFragment.class, null);
		addTab(R.string.management, R.drawable.ic_management, MyBuddhaListFragment.class, null);
		addTab(R.string.store, R.drawable.ic_store, ShoppingFragment.class, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A created puja refreshes on RESULT_OK. The current tab must be a
		// PullToRefreshListFragment.
		case BuddhaListFragment.REQUEST_BUDDHA_CREATE:
			// Refresh the current list and the management list
			if (resultCode == Activity.RESULT_OK) {
				((PullToRefreshListFragment) getCurrentFragment()).setRefreshing(true);
				// The management tab is found by its title string as the tag. When that fragment
				// has not been created, the lookup gives null and only the current list refreshes.
				Fragment fragment = getChildFragmentManager().findFragmentByTag(getString(R.string.management));
				if(fragment != null) {
					((PullToRefreshListFragment) fragment).setRefreshing(true);
				}
			}
			break;
			
		default:
			// Other request codes go to the handling in TabBottomFragment.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// This Picasso is the application-wide singleton from AppModule, so clear acts on the
		// instance that every screen shares.
		Picasso picasso = RoboGuice.getInjector(getActivity()).getInstance(Picasso.class);
		picasso.clear();
		super.onDestroyView();
	}
}
