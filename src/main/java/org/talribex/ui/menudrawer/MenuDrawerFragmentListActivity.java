package org.talribex.ui.menudrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.talribex.R;
import org.talribex.accounts.LoginActivity;
import org.talribex.ui.settings.SettingsPreferenceActivity;
import org.talribex.util.app.MyFragmentUtil;

/**
 * An activity whose sections are listed in a MenuDrawer (id md__drawer). Choosing a section shows
 * its fragment in the drawer's content, the first one at start; sign-in and settings follow the
 * sections.
 */
public abstract class MenuDrawerFragmentListActivity extends RoboSherlockFragmentActivity
		implements AdapterView.OnItemClickListener {

	private MenuDrawer mMenuDrawer;
	private final List<Object> mItems = new ArrayList<Object>();

	protected abstract void addMenuItems(List<Object> navigationDrawerItems);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuDrawer = MenuDrawer.attach(this);
		mMenuDrawer.setContentView(R.layout.menu_drawer_content);
		addMenuItems(mItems);
		mItems.add(new FragmentItem(getString(R.string.sign_in), 0, LoginActivity.class));
		mItems.add(new FragmentItem(getString(R.string.settings), 0, SettingsPreferenceActivity.class));
		ListView menu = new ListView(this);
		menu.setAdapter(new ArrayAdapter<Object>(this, R.layout.menu_drawer_item, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setCompoundDrawablesWithIntrinsicBounds(((FragmentItem) getItem(position)).icon, 0, 0, 0);
				return view;
			}
		});
		menu.setOnItemClickListener(this);
		mMenuDrawer.setMenuView(menu);
		if (savedInstanceState == null) {
			showItem((FragmentItem) mItems.get(0));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mMenuDrawer.closeMenu();
		showItem((FragmentItem) mItems.get(position));
	}

	private void showItem(FragmentItem item) {
		if (Activity.class.isAssignableFrom(item.fragment)) {
			startActivity(new Intent(this, item.fragment));
		} else {
			MyFragmentUtil.showFragment(this, getSupportFragmentManager(), R.id.menu_drawer_content,
					item.fragment.getName(), item.title, null, false);
		}
	}
}
