/* Stand-in for Volley's HttpHeaderParser: the charset and cache lifetime that a reply's headers give. */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    public static String parseCharset(Map<String, String> headers) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        // A reply with no charset gives UTF-8 here, while Volley falls back to ISO-8859-1.
        return "UTF-8";
    }

    /** The entry for the reply, or null when the server forbids storing it. */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long maxAgeSeconds = 0;
        String cacheControl = header(response.headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // Only no-store refuses the entry here; Volley also returns null for no-cache.
                if (token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAgeSeconds = Long.parseLong(token.substring("max-age=".length()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        // Only ttl comes from max-age here; Volley also sets softTtl, etag and serverDate.
        entry.ttl = System.currentTimeMillis() + maxAgeSeconds * 1000;
        entry.responseHeaders = response.headers;
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }
}
