/*
 * Holds two base addresses, set once from settings, and joins paths onto them. API urls are always
 * appended; resource paths are left alone when they are already absolute http or https urls.
 */
package org.talribex.util.request;

import android.content.Context;

import org.talribex.R;

/**
 * Every address the app calls is made here: API paths under API_BASE + "/api/v1", resources
 * (images, templates, files) and music under RESOURCE_BASE. Both bases are settings: the string
 * resources api_base_url and resource_base_url, or the system properties of the same names
 * prefixed "talribex.", read by init at start.
 */
public class UrlUtils {

	private static final String API_PATH = "/api/v1";

	/**
	 * The image set for this screen height, chosen at start ("img.720p", ...).
	 */
	public static String DEVICE_DENSITY;

	/**
	 * Both bases stay empty until init runs, so any url built earlier has no host.
	 */
	public static String API_BASE = "";

	public static String RESOURCE_BASE = "";

	public static void init(Context context) {
		// A system property set with this name takes precedence over the string resource.
		API_BASE = System.getProperty("talribex.api_base_url", context.getString(R.string.api_base_url));
		RESOURCE_BASE = System.getProperty("talribex.resource_base_url", context.getString(R.string.resource_base_url));
	}

	/**
	 * "/users" gives API_BASE + "/api/v1/users".
	 */
	public static String getApiUrl(String path) {
		return API_BASE + API_PATH + path;
	}

	/**
	 * A full url is returned as it is; a path is put under RESOURCE_BASE.
	 */
	public static String getResourceUrl(String path) {
		// A null path comes back as null rather than being joined.
		if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// A slash is added only when it is missing: "img/a.png" and "/img/a.png" both become
		// RESOURCE_BASE + "/img/a.png".
		return RESOURCE_BASE + (path.startsWith("/") ? "" : "/") + path;
	}

	public static String getMusicUrl(String path) {
		return getResourceUrl(path);
	}
}
