/*
 * Maps TabHost and TabHost.TabSpec to Robolectric shadows that override no methods, so calls on
 * them run the framework's own code.
 */
package org.talribex.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code: Robolectric's built-in ShadowTabHost fakes the tabs for
 * TabActivity, and the app's tab hosts (in the action bar, or in a fragment) need the real ones.
 * robolectric.properties names it.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
