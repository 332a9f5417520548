/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): decodes a file or a download, scaled to the request's target size. */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkBitmapHunter extends BitmapHunter {

    public NetworkBitmapHunter(Context context, Picasso picasso, Dispatcher dispatcher, Cache cache, Stats stats,
            Action action, Downloader downloader) {
        super(context, picasso, dispatcher, cache, stats, action, downloader);
    }

    @Override
    public BitmapDrawable decode(Request data) throws IOException {
        InputStream in = data.file != null ? new FileInputStream(data.file)
                : downloader.load(data.uri, loadFromLocalCacheOnly).getInputStream();
        if (in == null) {
            return null;
        }
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } finally {
            in.close();
        }
        // Picasso decodes with a sample size chosen from the target size; this stub decodes at
        // full size and only scales afterwards.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("not an image: " + (data.file != null ? data.file : data.uri));
        }
        if (data.targetWidth > 0 && data.targetHeight > 0) {
            int width = data.targetWidth, height = data.targetHeight;
            if (data.centerInside) {
                float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
