/*
 * Keeps a TextView's compound drawables animating. Whenever drawables are set or the view
 * attaches, any AnimationDrawable on the four sides is recorded in mAnims and started if the view
 * is shown. Detaching stops them, and visibility changes start or stop them to match isShown().
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AnimationTextView extends TextView {

	/**
	 * One slot per compound drawable side, in the order getCompoundDrawables returns them. A slot
	 * is null when that side holds no AnimationDrawable.
	 */
	AnimationDrawable[] mAnims = new AnimationDrawable[4];
	boolean mAttached;
	
	public AnimationTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationTextView(Context context) {
		super(context);
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		updateAnim();
	}
	
	private void updateAnim() {
		// While detached nothing is read, so mAnims keeps its old entries until onAttachedToWindow
		// calls this again.
		Drawable[] drawables = mAttached ? getCompoundDrawables() : null;
		
		if (mAttached) {
			// Old animations are stopped first so a replaced drawable does not keep running.
			AnimationDrawable[] curAnims = mAnims;
			for (int i=0, N=curAnims.length; i<N; i++) {
				if (curAnims[i] == null) {
					continue;
				}
				
				curAnims[i].stop();
			}
		}
		
		if (drawables != null) {
			for (int i=0, N=drawables.length; i<N; i++) {
				Drawable d = drawables[i];
				
				if (!(d instanceof AnimationDrawable)) {
					mAnims[i] = null;
					continue;
				}
				
				AnimationDrawable a = (AnimationDrawable) d;
				mAnims[i] = a;
				if (isShown()) {
					a.start();
				}
			}
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		updateAnim();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AnimationDrawable[] curAnims = mAnims;
		for (int i=0, N=curAnims.length; i<N; i++) {
			if (curAnims[i] == null) {
				continue;
			}
			
			curAnims[i].stop();
		}
		mAttached = false;
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		AnimationDrawable[] curAnims = mAnims;
		
		for (int i=0, N=curAnims.length; i<N; i++) {
			AnimationDrawable a = curAnims[i];
			if (isShown()) {
				if (a != null) {
					a.start();
				}
			} else {
				if (a != null) {
					a.stop();
				}
			}
		}
	}
}
