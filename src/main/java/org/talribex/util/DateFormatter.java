package org.talribex.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson adapter for the API's dates, ISO 8601 with the zone offset: "2014-05-01T12:00:00+08:00".
 */
public class DateFormatter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	public static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

	private final DateFormat mFormat = new SimpleDateFormat(PATTERN, Locale.US);

	@Override
	public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(mFormat.format(src));
	}

	@Override
	public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		try {
			return mFormat.parse(json.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
