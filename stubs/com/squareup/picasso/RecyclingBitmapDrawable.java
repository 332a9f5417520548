/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): the base of drawables whose pixels a view may free. */
package com.squareup.picasso;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
