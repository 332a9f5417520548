package org.talribex.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import org.talribex.database.Buddha;

/**
 * A Gson configured as AppModule's, for code that has no injector at hand.
 */
public class GsonUtils {

	private static Gson sGson;

	private static GsonBuilder builder() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateFormatter());
		builder.registerTypeAdapter(Buddha.class, new Buddha.BuddhaDeserializer());
		builder.registerTypeAdapter(Buddha.class, new Buddha.BuddhaSerializer());
		builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		return builder;
	}

	public static synchronized Gson getGson() {
		if (sGson == null) {
			sGson = builder().serializeNulls().create();
		}
		return sGson;
	}

	public static String toJson(Object src) {
		return getGson().toJson(src);
	}

	/**
	 * Without nulls, the fields that are null are left out.
	 */
	public static String toJson(Object src, boolean serializeNulls) {
		if (serializeNulls) {
			return toJson(src);
		}
		return builder().create().toJson(src);
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return getGson().fromJson(json, classOfT);
	}
}
