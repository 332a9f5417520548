/*
 * Checks whether a whole piece of text matches the platform's email or phone pattern, with
 * overloads that test a TextView's current text.
 */
package org.talribex.util;

import android.widget.TextView;

public final class Patterns {

	public static boolean isEmailAddress(CharSequence text) {

		// matches() needs the full text to fit the pattern, not just a substring.
		return android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	public static boolean isEmailAddress(TextView textView) {

		return isEmailAddress(textView.getText());
	}

	public static boolean isPhone(CharSequence text) {

		return android.util.Patterns.PHONE.matcher(text).matches();
	}

	public static boolean isPhone(TextView textView) {

		return isPhone(textView.getText());
	}
}
