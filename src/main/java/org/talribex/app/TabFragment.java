/*
 * Shared base for fragments that host a MyFragmentTabHost. Subclasses create the host view and
 * supply the indicator layout and how to fill it, while this class builds tab specs, clears tabs,
 * counts the tabs added and shows or hides the tab strip. It registers itself as the host's
 * listener, so a request for the already-current tab while the fragment is resumed sets a
 * pull-to-refresh view found by tag into its refreshing state. The host and widget references are
 * valid only between view creation and onDestroyView.
 */
package org.talribex.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.talribex.R;

public abstract class TabFragment extends RoboSherlockFragment
        implements MyFragmentTabHost.OnTabHasShownListener {
    private static final String LOG_TAG = "TabFragment";
    protected MyFragmentTabHost mTabHost;
    /**
     * Counts the tabs added through addTab since the last createTabs.
     */
    protected int mTabCount = 0;
    protected TabWidget mTabWidget;

    public void addTab(int title, int indicator, Class<?> clss, Bundle args) {
        TabHost.TabSpec tabSpec = newTabSpec(title, indicator);
        mTabHost.addTab(tabSpec, clss, args);
        mTabCount++;
    }
    protected void createTabs() {
        if (mTabHost.getTabWidget().getTabCount() > 0) {
            // Because the host reports a request for the current tab, this call fires
            // onTabHasShown when tab 0 is already current.
            mTabHost.setCurrentTab(0);
            mTabHost.clearAllTabs();
        }
        mTabCount = 0;
    }
    public int getCurrentTab() {
        return mTabHost.getCurrentTab();
    }

    public void hideTab() {
        mTabWidget.setVisibility(View.GONE);
    }
    private TabHost.TabSpec newTabSpec(int title, int indicator) {
        LayoutInflater inflater = getLayoutInflater(null);
        // The tab's tag is its title string, which is also the id passed to onTabHasShown; equal
        // titles give equal tags.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(title));
        View view = inflater.inflate(getTabLayout(), null);
        bindTabView(view, title, indicator);
        tabSpec.setIndicator(view);
        return tabSpec;
    }
    protected abstract void bindTabView(View tabView, int title, int indicator);

    @Override
    public void onDestroyView() {
        mTabHost = null;
        mTabWidget = null;
        super.onDestroyView();
    }
    @Override
    public void onTabHasShown(String id) {
        if (isResumed()) {
            // Trigger a refresh of the pull-to-refresh view in the shown tab, if any
          PullToRefreshBase<?> l = (PullToRefreshBase<?>) getActivity().
                  findViewById(android.R.id.content).findViewWithTag(R.id.pulltorefreshlistview);

            if (l != null) {
                l.setRefreshing(true);
            }
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabHost.setOnTabHasShownListener(this);
    }

    public void setCurrentTab(int position) {
        mTabHost.setCurrentTab(position);
    }

    public void showTab() {
        mTabWidget.setVisibility(View.VISIBLE);
    }

    protected abstract int getTabLayout();
}
