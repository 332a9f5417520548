/*
 * Runs a top tab bar whose host lives outside this fragment's own view. The host is inflated
 * separately and handed to the action bar helper as its centre view, while the fragment's view is
 * only the frame that the tab fragments load into. Because the host is not in the fragment's view
 * tree, its view state is saved into a field when the view is destroyed and restored after the
 * tabs are rebuilt.
 */
package org.talribex.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.inject.Inject;

import org.talribex.R;
import org.talribex.util.disk.MyActionBarUtil;

public class TopTabFragment extends TabFragment {

	@Inject
	MyActionBarUtil myActionBarUtil;
	
	private SparseArray<Parcelable> mStateArray;
	
	@Override
	protected void bindTabView(View parent, int title, int indicator) {
		TextView tv = (TextView) parent.findViewById(R.id.tv_title);
		tv.setText(title);
	}
	
	protected int getTabContent(){
		return android.R.id.tabcontent;
	}
	@Override
	protected int getTabLayout() {
		return R.layout.tab_top_indicator_text;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myActionBarUtil.setLeftMenuDrawerImageButton();
		// Not added to container; it is attached through the action bar in onViewCreated.
		mTabHost = (MyFragmentTabHost) inflater.inflate(R.layout.tab, null, false);
		// The tabs' fragments go into this view, under the id the tab host is set up with.
		View content = new FrameLayout(getActivity());
		content.setId(getTabContent());
		return content;
	}

	@Override
	public void onDestroyView() {
		if (mStateArray == null) {
			mStateArray = new SparseArray<Parcelable>();
		} else {
			mStateArray.clear();
		}
		mTabHost.saveHierarchyState(mStateArray);
		myActionBarUtil.performDestroy();
		mTabHost = null;
		super.onDestroyView();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Done here rather than in onCreateView, once the returned frame with this id exists as
		// the fragment's view.
		mTabHost.setup(getActivity(), getChildFragmentManager(), getTabContent());
		createTabs();
		if (mStateArray != null) {
			// Restored after createTabs so that the saved state applies to the recreated tabs.
			mTabHost.restoreHierarchyState(mStateArray);
		}
		TabWidget tabWidget = mTabWidget = mTabHost.getTabWidget();
		int tabCount = tabWidget.getChildCount();
		// Two or fewer tabs use the long backgrounds; with two tabs, index 0 gets the left one and
		// index 1 gets the right one.
		if(tabCount <= 2){
			for(int i = 0; i < tabCount; ++i){
				View tabView = tabWidget.getChildAt(i);
				int resId = 0;
				if(i == 0)
					resId = R.drawable.ab_tab_selector_left_long;
				else if(i == tabCount - 1)
					resId = R.drawable.ab_tab_selector_right_long;
				tabView.setBackgroundResource(resId);	
			}
		}else{
			for(int i = 0; i < tabCount; ++i){
				View tabView = tabWidget.getChildAt(i);
				int resId = 0;
				if(i == 0)
					resId = R.drawable.ab_tab_selector_left;
				else if(i == tabCount - 1)
					resId = R.drawable.ab_tab_selector_right;
				else
					resId = R.drawable.ab_tab_selector_left_right;
				tabView.setBackgroundResource(resId);	
			}
		}
		myActionBarUtil.setCenterView(mTabHost);
	}
}
