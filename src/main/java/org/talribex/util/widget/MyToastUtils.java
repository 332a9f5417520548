/*
 * Writes messages into one injected Toast and shows it.
 */
package org.talribex.util.widget;

import android.widget.Toast;

import com.google.inject.Inject;

import org.talribex.R;

/**
 * Short notices in the app's one shared Toast (AppModule).
 */
public class MyToastUtils {

	@Inject
	private Toast mToast;

	public void show(int messageId) {
		// Because the same Toast is reused, a new message replaces the text of the current one
		// instead of adding another.
		mToast.setText(messageId);
		mToast.show();
	}

	public void showDeleteSuccess() {
		show(R.string.delete_success);
	}
}
