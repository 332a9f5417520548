package org.talribex.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Sort keys for titles: lower case, accents and marks dropped, so "Écho" sorts with "echo".
 */
public class CharacterParser {

	private static final CharacterParser sInstance = new CharacterParser();

	public static CharacterParser getInstance() {
		return sInstance;
	}

	/**
	 * The sort key of the text, null for null.
	 */
	public String getSpelling(String text) {
		if (text == null) {
			return null;
		}
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}
}
