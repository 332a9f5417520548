/*
 * Shows the two ways to register, mail and phone, as tabs in a ViewPager with a TabPageIndicator.
 * onCreate builds an adapter over mTabs and then fills that list, and the pager creates each tab's
 * fragment by class name with its stored arguments. onCreateView shows the action bar with a back
 * button and the register title, and onDestroyView hands cleanup back to MyActionBarUtil.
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

public class RegisterTabFragment extends RoboSherlockFragment {
    @Inject
    MyActionBarUtil myActionBarUtil;

    private FragmentPagerAdapter mFragmentPagerAdapter;

    /**
     * List order is pager order: index 0 is mail, index 1 is phone.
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
     * Both tabs get the same empty Bundle instance. Calling this again appends duplicate tabs,
     * since addTab never checks for existing entries.
     */
    public void fillTabs(){
        Bundle args = new Bundle();
        addTab(getString(R.string.register_by_mail), RegisterMailFragment.class, args);
        addTab(getString(R.string.register_by_phone), RegisterPhoneFragment.class, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the child fragment manager, so the tab fragments are managed by this fragment
        // rather than by the activity.
        mFragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Reads the live list, so tabs added by fillTabs after the adapter is built are
                // still counted.
                return mTabs.size();
            }
            @Override
            public Fragment getItem(int position) {
                TabInfo info = mTabs.get(position);
                // Creates a new instance by class name whenever the pager needs this page, and
                // hands it the tab's arguments.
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
        myActionBarUtil.setTitle(getString(R.string.register));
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
        // The layout must contain pager and indicator ids, or these casts fail with a
        // NullPointerException on the next call.
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(mFragmentPagerAdapter);

        TabPageIndicator pageIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
    }
}
