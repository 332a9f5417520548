package org.talribex.ui.menudrawer;

/**
 * A drawer entry: its title and icon, and the fragment (or activity) that choosing it shows.
 */
public class FragmentItem {

	public final String title;
	public final int icon;
	public final Class<?> fragment;

	public FragmentItem(String title, int icon, Class<?> fragment) {
		this.title = title;
		this.icon = icon;
		this.fragment = fragment;
	}

	@Override
	public String toString() {
		return title;
	}
}
