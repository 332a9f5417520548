/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): fetches over HTTP and keeps every reply in a disk cache, from which a local-cache-only load is served. */
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Picasso's Downloader is an interface that its HTTP downloaders implement; here one class does
 * the fetching and keeps its own file cache instead of an HTTP response cache.
 */
public class Downloader {

    public static class Response {
        private final InputStream stream;
        private final boolean cached;

        Response(InputStream stream, boolean cached) {
            this.stream = stream;
            this.cached = cached;
        }

        public InputStream getInputStream() {
            return stream;
        }

        public boolean isCached() {
            return cached;
        }
    }

    private final File cacheDir;

    Downloader(Context context) {
        cacheDir = new File(context.getCacheDir(), "picasso-cache");
    }

    public Response load(Uri uri, boolean localCacheOnly) throws IOException {
        File cached = new File(cacheDir, key(uri));
        if (cached.exists()) {
            return new Response(new FileInputStream(cached), true);
        }
        if (localCacheOnly) {
            throw new IOException("not in the disk cache: " + uri);
        }
        HttpURLConnection connection;
        try {
            // The path may hold spaces and brackets ("1_Lotus (2).png"): they go out encoded.
            connection = (HttpURLConnection) new URI(uri.getScheme(), uri.getEncodedAuthority(), uri.getPath(),
                    uri.getQuery(), null).toURL().openConnection();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try {
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new IOException(status + " " + uri);
            }
            cacheDir.mkdirs();
            File part = File.createTempFile(cached.getName(), ".part", cacheDir);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!part.renameTo(cached) && !cached.exists()) {
                throw new IOException("cannot write " + cached);
            }
        } finally {
            connection.disconnect();
        }
        return new Response(new FileInputStream(cached), false);
    }

    private static String key(Uri uri) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(uri.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
