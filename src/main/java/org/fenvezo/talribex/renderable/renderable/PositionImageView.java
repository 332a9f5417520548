/*
 * An image view that takes its placement from the drawable it shows. When Picasso hands it a
 * PositionBitmapDrawable, it registers itself as that drawable's container. It then copies the
 * drawable's z, anchor percentages and dp offsets into itself and its AbsoluteLayout params. Its
 * parent is expected to be an OriginBasedAbsoluteLayout, which reads these values in onLayout and
 * orders children by compareTo.
 */
package org.fenvezo.talribex.renderable.renderable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.RecyclingImageView;

public class PositionImageView extends RecyclingImageView implements Comparable<PositionImageView> {

    private static final String TAG = PositionImageView.class.getSimpleName();

    private boolean mForceLayout;

    private float mZ;

    /**
     * The fraction of the width, and below of the height, that lands on the layout position; 0.5
     * centers the view on it.
     */
    private float mCenterXPercent = .5f;

    private float mCenterYPercent = .5f;

    public PositionImageView(Context context) {
        super(context);
    }

    public PositionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only a PicassoDrawable wrapping a PositionBitmapDrawable is positioned; other drawables
        // are shown without changing placement.
        if (drawable instanceof PicassoDrawable) {
            BitmapDrawable d = ((PicassoDrawable) drawable).getImage();
            if (d instanceof PositionBitmapDrawable) {
                PositionBitmapDrawable pd = (PositionBitmapDrawable) d;
                pd.setContainer(this);
                setPosition(pd.mPositionBitmapState);
            }
        }
        super.setImageDrawable(drawable);
    }

    private void setPosition(PositionBitmapState p) {
        setZ(p.z);
        setCenterXPercent(p.centerXPercent);
        setCenterYPercent(p.centerYPercent);
        // Offsets are truncated to whole dp, so 12.7 becomes 12.
        setXY((int) p.x, (int) p.y);
        // A new layout is requested only once some setter has seen a changed value.
        if (mForceLayout) {
            this.requestLayout();
        }

    }

    public void setXY(int x, int y) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            // Without existing params, the view starts as wrap-content at offset 0, 0.
            lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
            setLayoutParams(lp);
        }
        if (lp.x != x) {
            lp.x = x;
            mForceLayout = true;
        }
        if (lp.y != y) {
            lp.y = y;
            mForceLayout = true;
        }
    }

    /**
     * @param pCenterXPercent
     *            the centerXPercent to set
     */
    public void setCenterXPercent(float pCenterXPercent) {
        if (this.mCenterXPercent != pCenterXPercent) {
            this.mCenterXPercent = pCenterXPercent;
            mForceLayout = true;
        }
    }

    /**
     * @param pCenterYPercent
     *            the centerYPercent to set
     */
    public void setCenterYPercent(float pCenterYPercent) {
        if (this.mCenterYPercent != pCenterYPercent) {
            this.mCenterYPercent = pCenterYPercent;
            mForceLayout = true;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setZ(float z) {
        if (mZ != z) {
            ((OriginBasedAbsoluteLayout) getParent()).sortChildren(false);
            mZ = z;
            mForceLayout = true;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public float getZ() {
        return mZ;
    }

    public float getCenterXPercent() {
        return mCenterXPercent;
    }

    public float getCenterYPercent() {
        return mCenterYPercent;
    }

    @Override
    public int compareTo(PositionImageView another) {
        // Ascending z, so lower z sorts first and is drawn underneath.
        return getZ() < another.getZ() ? -1 : getZ() == another.getZ() ? 0 : 1;
    }
}
