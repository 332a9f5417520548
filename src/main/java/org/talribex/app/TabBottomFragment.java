/*
 * Builds a bottom tab bar whose tabs are text labels with an icon above them, and gives each tab a
 * background chosen by its position. It forwards activity results to the fragment shown in the
 * current tab.
 */
package org.talribex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.talribex.R;
import org.talribex.util.Dimension;

public class TabBottomFragment extends TabFragment{

	@Override
	protected void bindTabView(View view, int text, int image) {
		TextView tv = (TextView) view;
		tv.setText(text);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
		
	}

	public Fragment getCurrentFragment() {
		// The child fragment manager adds tab fragments into the tab content view, so the fragment
		// held by that container belongs to the current tab; the result is null before any is
		// attached.
		return getChildFragmentManager().findFragmentById(mTabHost.getTabContentView().getId());
	}
	
	@Override
	protected int getTabLayout() {
		return R.layout.tab_bottom_indicator;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the fragment of the current tab, when one is attached.
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTabHost = (MyFragmentTabHost) inflater.inflate(R.layout.tab_bottom_content, container, false);
		// Setup comes before createTabs because adding tabs needs the fragment manager and the
		// container id.
		mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		
		createTabs();
		
		mTabWidget = mTabHost.getTabWidget();
		int padding = (int) Dimension.convertDpToPixel(getActivity(), 8);
		int tabCount = mTabWidget.getChildCount();
		for(int i = 0; i < tabCount; ++i){
			View tabView = mTabWidget.getChildAt(i);
			int resId = 0;
			// With one tab only the first branch applies, with two tabs the first and last
			// branches apply, and middle tabs exist only from three tabs on.
			if(i == 0)
				resId = R.drawable.tab_bottom_selector_right;
			else if(i == tabCount - 1)
				resId = R.drawable.tab_bottom_selector_left;
			else
				resId = R.drawable.tab_bottom_selector_left_right;
			tabView.setBackgroundResource(resId);	
			tabView.setPadding(0, padding, 0, 0);
		}
		return mTabHost;
	}

	
}
