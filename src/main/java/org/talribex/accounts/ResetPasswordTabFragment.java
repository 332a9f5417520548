/*
 * Shows the two password-reset methods, mail and phone, as tabs in a ViewPager with a
 * TabPageIndicator. onCreate builds an adapter over mTabs and then fills that list, and the pager
 * creates each tab's fragment by class name. onCreateView shows the action bar with a back button
 * and the reset-password title and inflates the same layout the registration tabs use, and
 * onDestroyView hands cleanup to MyActionBarUtil.
 */
package org.talribex.accounts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.talribex.R;
import org.talribex.util.disk.MyActionBarUtil;

public class ResetPasswordTabFragment extends RoboSherlockFragment {
    @Inject
    MyActionBarUtil myActionBarUtil;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    /**
     * Pager order follows insertion: index 0 is mail reset, index 1 is phone reset.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    /**
     * Helper for keeping track of information about a tab.
     */
    static final class TabInfo {
        private final CharSequence title;
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(CharSequence _title, Class<?> _class, Bundle _args) {
            title = _title;
            clss = _class;
            args = _args;
        }
    }

    public void addTab(CharSequence title, Class<?> clss, Bundle args) {
        TabInfo info = new TabInfo(title, clss, args);
        mTabs.add(info);
    }

    /**
     * Both tabs share one empty Bundle. A second call would append duplicate tabs, because addTab
     * does no checks.
     */
    public void fillTabs(){
        Bundle args = new Bundle();
        addTab(getString(R.string.reset_password_by_mail), ResetPasswordEmailFragment.class, args);
        addTab(getString(R.string.reset_password_by_phone), ResetPasswordPhoneFragment.class, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the child fragment manager so the tab fragments live under this fragment.
        mFragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Reads mTabs at call time, so the tabs that fillTabs adds after the adapter is
                // built are counted.
                return mTabs.size();
            }
            @Override
            public Fragment getItem(int position) {
                TabInfo info = mTabs.get(position);
                // Creates a new fragment from the stored class name each time the pager needs this
                // page.
                return Fragment.instantiate(getActivity(), info.clss.getName(), info.args);
            }
            @Override
            public CharSequence getPageTitle(int position) {
                TabInfo info = mTabs.get(position);
                return info.title;
            }
        };
        fillTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar bar = getSherlockActivity().getSupportActionBar();
        bar.show();
        myActionBarUtil.setLeftBackImageButton();
        myActionBarUtil.setTitle(getString(R.string.reset_password));
        // Reuses the registration tab layout, which onViewCreated relies on to contain the pager
        // and indicator ids.
        return inflater.inflate(R.layout.fragment_tab_register, container, false);
    }

    @Override
    public void onDestroyView() {
        myActionBarUtil.performDestroy();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager)view.findViewById(R.id.pager);
        viewPager.setAdapter(mFragmentPagerAdapter);

        TabPageIndicator pageIndicator = (TabPageIndicator)view.findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
    }
}
