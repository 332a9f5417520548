/*
 * A positioned bitmap drawable that also paints a left-right mirror image of itself when its
 * container is a PositionImageView. The copy is reflected about the horizontal center of the
 * container's parent.
 */
package org.fenvezo.talribex.renderable.renderable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

public class MirroredBitmapDrawable extends PositionBitmapDrawable {

    private static final String TAG = MirroredBitmapDrawable.class.getSimpleName();
    private boolean mParentDirty;

    public MirroredBitmapDrawable(Resources res, Bitmap bitmap, PositionBitmapState p) {
        super(res, bitmap, p);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        ImageView container = getContainer();
        if (container instanceof PositionImageView) {
            View parent = (View) container.getParent();
            canvas.save();
            // Maps container x to 2*centerX - left - x, a mirror about the parent's padded center.
            // With width 400, no padding and left 50, x 0 goes to 350.
            float centerX = (parent.getPaddingLeft() + parent.getWidth() - parent.getPaddingRight()) / 2;
            int left = container.getLeft();
            canvas.translate((centerX-left)*2, 0);
            canvas.scale(-1.0f, 1.0f);
            super.draw(canvas);
            canvas.restore();

            // The parent is redrawn after a new container is set, until a draw runs at alpha 255.
            if (mParentDirty) {
                parent.invalidate();
            }

            if (getAlpha() == 255) {
                mParentDirty = false;
            }
        }
    }

    @Override
    public void setContainer(ImageView container) {
        super.setContainer(container);
        mParentDirty = true;
    }

}
