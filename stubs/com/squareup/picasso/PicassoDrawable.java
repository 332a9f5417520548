/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): what a view is given: draws the decoded image it wraps. */
package com.squareup.picasso;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class PicassoDrawable extends BitmapDrawable {

    private final BitmapDrawable image;

    PicassoDrawable(Resources res, BitmapDrawable image) {
        super(res, image.getBitmap());
        this.image = image;
    }

    public BitmapDrawable getImage() {
        return image;
    }

    @Override
    public void draw(Canvas canvas) {
        image.setBounds(getBounds());
        image.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        image.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        return image.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return image.getIntrinsicHeight();
    }

    /** Frees the image's pixels; the drawable must not be drawn again. */
    public void recycle() {
        image.getBitmap().recycle();
    }
}
