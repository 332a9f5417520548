/* Stand-in for Picasso as this app calls it (bitmap hunters chosen by a provider, requests with a tag): the base of image views that show such drawables. */
package com.squareup.picasso;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
