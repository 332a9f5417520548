/*
 * Shows one fragment in a container by tag: one already added under the tag is attached again, and
 * only an unknown tag creates a new instance from the class name and arguments. Whatever the
 * container showed before is detached, not removed, so it keeps its instance for a later call with
 * its tag.
 */
package org.talribex.util.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class MyFragmentUtil {

	/**
	 * Shows the fragment of that class in the container, reusing the one already added under the
	 * tag; the fragment shown before in the container is detached.
	 */
	public static Fragment showFragment(FragmentActivity activity, FragmentManager manager, int containerId,
			String className, String tag, Bundle args, boolean addToBackStack) {
		FragmentTransaction ft = manager.beginTransaction();
		Fragment current = manager.findFragmentById(containerId);
		Fragment fragment = manager.findFragmentByTag(tag);
		// When the tagged fragment is already the one in the container, it is not detached, so the
		// call only attaches it again.
		if (current != null && current != fragment) {
			ft.detach(current);
		}
		if (fragment == null) {
			// The arguments are used only here, so a fragment found by tag keeps the arguments it
			// was first made with.
			fragment = Fragment.instantiate(activity, className, args);
			ft.add(containerId, fragment, tag);
		} else {
			ft.attach(fragment);
		}
		if (addToBackStack) {
			// The entry is named by the tag; going back undoes the whole transaction, bringing
			// back the detached fragment.
			ft.addToBackStack(tag);
		}
		// commit() only schedules the transaction, so the fragment returned may not be attached
		// yet when this method returns.
		ft.commit();
		return fragment;
	}
}
