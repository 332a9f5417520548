/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): what one load asks for. */
package com.squareup.picasso;

import android.net.Uri;

import java.io.File;

public final class Request {

    public final Uri uri;
    public final File file;
    public final Object tag;
    /** The size to fit into, 0 when the image keeps its own. */
    int targetWidth, targetHeight;
    boolean centerInside;

    Request(Uri uri, File file, Object tag) {
        this.uri = uri;
        this.file = file;
        this.tag = tag;
    }

    String key() {
        return (file != null ? file.getPath() : String.valueOf(uri)) + "#" + targetWidth + "x" + targetHeight
                + (centerInside ? "i" : "") + "#" + tag;
    }
}
