package org.talribex.util;

import android.widget.TextView;

public final class Patterns {

	public static boolean isEmailAddress(CharSequence _string) {

		// matches() requires the whole text to match, not just a substring.
		return android.util.Patterns.EMAIL_ADDRESS.matcher(_string).matches();
	}

	public static boolean isEmailAddress(TextView _text) {

		return isEmailAddress(_text.getText());
	}

	public static boolean isPhone(CharSequence _string) {

		return android.util.Patterns.PHONE.matcher(_string).matches();
	}

	public static boolean isPhone(TextView _text) {

		return isPhone(_text.getText());
	}
}
