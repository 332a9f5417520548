package org.talribex.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface IMyConstants {

	/**
	 * How lists show a date: "2014-05-01". Used on the main thread only.
	 */
	DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
