/*
 * Replacement for ActionBarSherlock 4.4's Watson, the bridge that hands the Sherlock options menu
 * to the activity and its fragments. The served one reads FragmentActivity.mFragments as the old
 * support library's FragmentManagerImpl and fails on support-v4 23 (NoSuchFieldError); this one
 * goes through getSupportFragmentManager(). The build leaves the served class out.
 */
package android.support.v4.app;

import android.view.View;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class Watson extends FragmentActivity implements ActionBarSherlock.OnCreatePanelMenuListener,
        ActionBarSherlock.OnPreparePanelListener, ActionBarSherlock.OnMenuItemSelectedListener {

    public interface OnCreateOptionsMenuListener {
        void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
    }

    public interface OnPrepareOptionsMenuListener {
        void onPrepareOptionsMenu(Menu menu);
    }

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(MenuItem item);
    }

    private List<Fragment> mCreatedMenus;

    /** The fragments whose menu shows now. */
    private List<Fragment> menuFragments() {
        List<Fragment> result = new ArrayList<Fragment>();
        // getFragments() here lists the manager's active fragments, null slots included, while the
        // library's Watson walks only the added ones, so an active fragment that is not added can
        // also get menu calls when its flags pass.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.mHidden && fragment.mHasMenu && fragment.mMenuVisible) {
                    result.add(fragment);
                }
            }
        }
        return result;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean show = onCreateOptionsMenu(menu);
        MenuInflater inflater = getSupportMenuInflater();
        List<Fragment> created = new ArrayList<Fragment>();
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof OnCreateOptionsMenuListener) {
                ((OnCreateOptionsMenuListener) fragment).onCreateOptionsMenu(menu, inflater);
                created.add(fragment);
                show = true;
            }
        }
        if (mCreatedMenus != null) {
            for (Fragment fragment : mCreatedMenus) {
                if (!created.contains(fragment)) {
                    fragment.onDestroyOptionsMenu();
                }
            }
        }
        mCreatedMenus = created;
        return show;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean show = onPrepareOptionsMenu(menu);
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof OnPrepareOptionsMenuListener) {
                ((OnPrepareOptionsMenuListener) fragment).onPrepareOptionsMenu(menu);
                show = true;
            }
        }
        return show && menu.hasVisibleItems();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        if (onOptionsItemSelected(item)) {
            return true;
        }
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof OnOptionsItemSelectedListener
                    && ((OnOptionsItemSelectedListener) fragment).onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onPrepareOptionsMenu(Menu menu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract MenuInflater getSupportMenuInflater();
}
