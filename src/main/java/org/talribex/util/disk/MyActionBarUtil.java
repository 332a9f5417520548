/*
 * Builds and reuses one FrameLayout with three child slots as the action bar's custom view. Each
 * public setter goes through put, which makes sure the view is built and installed, then swaps the
 * single view inside one slot. performDestroy empties the slots but keeps them, so later setters
 * reuse the same structure.
 */
package org.talribex.util.disk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.apache.commons.lang3.reflect.MethodUtils;

import roboguice.RoboGuice;

/**
 * Fills the action bar's custom view of a Sherlock activity: a left slot (menu drawer toggle or
 * back button), a centered title or view, and a right slot. performDestroy() empties it again.
 */
public class MyActionBarUtil {

	/**
	 * The activity supplies the context for new views and the RoboGuice injector for the named
	 * buttons.
	 */
	private final Activity mActivity;

	/**
	 * This is obtained by reflection, so the class does not depend on a particular activity base
	 * type.
	 */
	private final ActionBar mActionBar;

	/**
	 * These are the child indexes of mCustomView, in the order ensureCustomView adds the slots;
	 * performDestroy walks them from LEFT to RIGHT.
	 */
	private static final int LEFT = 0, CENTER = 1, RIGHT = 2;

	/**
	 * Built on the first put and kept afterwards, so it is null only before any setter has run.
	 */
	private FrameLayout mCustomView;

	public MyActionBarUtil(Activity activity) {
		mActivity = activity;
		try {
			// Any failure to find or call getSupportActionBar becomes an IllegalArgumentException
			// carrying the cause.
			mActionBar = (ActionBar) MethodUtils.invokeMethod(activity, "getSupportActionBar");
		} catch (Exception e) {
			throw new IllegalArgumentException("not a Sherlock activity: " + activity, e);
		}
	}

	/**
	 * Each slot wraps its content in width and fills the bar's height; the gravity places it left,
	 * centre or right within the frame.
	 */
	private void slot(int gravity) {
		mCustomView.addView(new FrameLayout(mActivity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, gravity));
	}

	private void ensureCustomView() {
		if (mCustomView == null) {
			mCustomView = new FrameLayout(mActivity);
			slot(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			slot(Gravity.CENTER);
			slot(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		// The view is installed again only if the bar currently shows a different custom view.
		if (mActionBar.getCustomView() != mCustomView) {
			mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// These flags are set on every put, so the bar's own title and home area stay hidden while
		// the slots are in use.
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
	}

	private void put(int which, View view) {
		ensureCustomView();
		FrameLayout slot = (FrameLayout) mCustomView.getChildAt(which);
		// A slot holds at most one view, and passing null just empties it.
		slot.removeAllViews();
		if (view != null) {
			// A view can have only one parent, so addView would throw if it were still attached
			// elsewhere.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			slot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
	}

	private ImageButton namedButton(String name) {
		return RoboGuice.getInjector(mActivity).getInstance(Key.get(ImageButton.class, Names.named(name)));
	}

	public void setLeftView(View view) {
		put(LEFT, view);
	}

	public void setLeftMenuDrawerImageButton() {
		setLeftView(namedButton("menuDrawerImageButton"));
	}

	public void setLeftBackImageButton() {
		setLeftView(namedButton("backImageButton"));
	}

	public void setLeftBackImageButton(View.OnClickListener listener) {
		// The listener is set on the injected button before it is placed in the left slot.
		ImageButton back = namedButton("backImageButton");
		back.setOnClickListener(listener);
		setLeftView(back);
	}

	public void setCenterView(View view) {
		put(CENTER, view);
	}

	public TextView setTitle() {
		// Each call creates a new TextView, which replaces whatever the centre slot held.
		TextView title = new TextView(mActivity);
		title.setGravity(Gravity.CENTER);
		title.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
		setCenterView(title);
		return title;
	}

	public TextView setTitle(CharSequence text) {
		TextView title = setTitle();
		title.setText(text);
		return title;
	}

	public TextView setTitle(int resId) {
		return setTitle(mActivity.getText(resId));
	}

	public void setRightView(View view) {
		put(RIGHT, view);
	}

	public Button setRightButton(CharSequence text, View.OnClickListener listener) {
		Button button = new Button(mActivity);
		button.setText(text);
		button.setOnClickListener(listener);
		setRightView(button);
		return button;
	}

	public Button setRightButton(int resId, View.OnClickListener listener) {
		return setRightButton(mActivity.getText(resId), listener);
	}

	public ImageButton setRightImageButton(Drawable drawable, View.OnClickListener listener) {
		ImageButton button = new ImageButton(mActivity);
		button.setImageDrawable(drawable);
		button.setOnClickListener(listener);
		setRightView(button);
		return button;
	}

	/**
	 * Empties the custom view, so the next screen starts from a bare action bar.
	 */
	public void performDestroy() {
		// If no setter has run yet, there is nothing to empty.
		if (mCustomView != null) {
			for (int which = LEFT; which <= RIGHT; which++) {
				((FrameLayout) mCustomView.getChildAt(which)).removeAllViews();
			}
		}
	}
}
