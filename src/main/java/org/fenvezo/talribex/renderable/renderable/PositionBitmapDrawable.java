/*
 * A recycling bitmap drawable that carries a PositionBitmapState for its image view, holds that
 * view weakly and remembers its own alpha.
 */
package org.fenvezo.talribex.renderable.renderable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.RecyclingBitmapDrawable;

import java.lang.ref.WeakReference;

public class PositionBitmapDrawable extends RecyclingBitmapDrawable {

    private static final int BITMAP_DENSITY = 240;

    PositionBitmapState mPositionBitmapState;

    WeakReference<ImageView> mContainer;

    private int alpha;

    public PositionBitmapDrawable(Resources res, Bitmap bitmap, PositionBitmapState p) {
        super(res, bitmap);
        mContainer = null;
        alpha = 255;
        mPositionBitmapState = p;
        // The bitmap is treated as 240 dpi and scaled to the screen, so a 100 px wide bitmap draws
        // 200 px wide at 480 dpi.
        getBitmap().setDensity(BITMAP_DENSITY);
        setTargetDensity(res.getDisplayMetrics());
    }

    public void setContainer(ImageView container) {
        // Held weakly so the drawable does not keep the view alive.
        mContainer = new WeakReference<ImageView>(container);
    }

    public ImageView getContainer() {
        return mContainer == null ? null : mContainer.get();
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        super.setAlpha(alpha);
    }

    public int getAlpha() {
        return this.alpha;
    }

}
