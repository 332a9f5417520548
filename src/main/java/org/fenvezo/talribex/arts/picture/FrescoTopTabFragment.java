/*
 * Builds two tabs on the shared top tab bar, each showing a FrescoListFragment, and passes an
 * imageType of 1 to the first tab and 2 to the second.
 */
package org.fenvezo.talribex.arts.picture;

import android.os.Bundle;

import org.talribex.app.TopTabFragment;
import org.fenvezo.talribex.R;

public class FrescoTopTabFragment extends TopTabFragment {
    @Override
    protected void createTabs() {
        super.createTabs();
        Bundle args = new Bundle();
        args.putLong("imageType", 1);
        addTab(R.string.buddhist_images, 0, FrescoListFragment.class, args);
        Bundle args2 = new Bundle();
        args2.putLong("imageType", 2);
        addTab(R.string.other, 1, FrescoListFragment.class, args2);
    }


}
