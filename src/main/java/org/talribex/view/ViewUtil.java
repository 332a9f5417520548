/*
 * Links EditTexts in the order given for the keyboard action key.
 */
package org.talribex.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtil {

	/**
	 * The keyboard's action moves from each field to the next; on the last it runs lastAction.
	 */
	public static void connect(final Runnable lastAction, final EditText... fields) {
		for (int i = 0; i < fields.length; i++) {
			// These values are final copies for the listener; for the last field, next stays null
			// and is never used.
			final boolean last = i == fields.length - 1;
			final EditText next = last ? null : fields[i + 1];
			fields[i].setImeOptions(last ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
			fields[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (last) {
						// Any editor action on the last field runs lastAction, whatever its action
						// id. With no fields, nothing is set.
						lastAction.run();
					} else {
						next.requestFocus();
					}
					// Returning true marks the action as handled, so default handling for it does
					// not follow.
					return true;
				}
			});
		}
	}
}
