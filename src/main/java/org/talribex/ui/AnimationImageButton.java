/*
 * Image button that shows a frame animation while running and a fixed drawable once stopped. Both
 * drawables are set by the caller before start or stop; start does nothing without an animation.
 */
package org.talribex.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AnimationImageButton extends ImageButton {
	private AnimationDrawable mAnim;
	private Drawable mStopDrawable = null;
	
	public AnimationImageButton(Context context) {
		super(context);
	}

	public AnimationImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAnimDrawable(AnimationDrawable anim) {
		mAnim = anim;
	}
	
	public void setAnimDrawable(int id) {
		mAnim = (AnimationDrawable)getContext().getResources().getDrawable(id);
	}
	
	public void setStopDrawable(int id) {
		mStopDrawable = getContext().getResources().getDrawable(id);
	}
	
	public void start() {
		if (mAnim == null) return;
		mAnim.stop(); // stop first to restart the animation from the beginning
		mAnim.start();
		// Setting the drawable after starting makes the button display the running frames.
		setImageDrawable(mAnim);
	}
	
	public void stop() {
		if (mAnim != null) {
			mAnim.stop();
		}
		// Runs even with no animation set, so stop always swaps in mStopDrawable, which may be
		// null and then clears the image.
		setImageDrawable(mStopDrawable);
	}
}
