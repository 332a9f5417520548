/*
 * Shows a BookListFragment in the window's content area and passes on the monk id the activity was
 * started with.
 */
package org.fenvezo.talribex.arts.book;

import android.os.Bundle;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import org.talribex.database.MonkDao;
import org.talribex.util.app.MyFragmentUtil;

public class MonkActivity extends RoboSherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which is forwarded unchanged under the same key.
		long monkId = getIntent().getLongExtra(MonkDao.Properties.Id.columnName, 0);
		Bundle args = new Bundle();
		args.putLong(MonkDao.Properties.Id.columnName, monkId);
		MyFragmentUtil.showFragment(this, getSupportFragmentManager(), android.R.id.content,
			BookListFragment.class.getName(),		
				"TagMonkBookListFragment", args, false);
	}
}
