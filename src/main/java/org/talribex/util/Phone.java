package org.talribex.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Phone numbers as the server keys its users: E.164, "+8613800000000".
 */
public class Phone {

	private static final String DEFAULT_COUNTRY = "CN";

	/**
	 * Formats the number for the SIM's country (else the locale's, else China); a number it can't
	 * read is returned as typed.
	 */
	public static String formatNumberToE164(Context context, String number) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony == null ? null : telephony.getSimCountryIso();
		if (TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		if (TextUtils.isEmpty(country)) {
			country = DEFAULT_COUNTRY;
		}
		String e164 = PhoneNumberUtils.formatNumberToE164(number, country.toUpperCase(Locale.US));
		return e164 != null ? e164 : number;
	}
}
