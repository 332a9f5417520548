/*
 * Extends the fragment tab host so that a request to select the tab that is already current
 * reports that tab's tag to a registered listener. It also keeps its children out of the state
 * saving that the host dispatches.
 */
package org.talribex.app;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;

import org.talribex.ui.FragmentTabHost;

public class MyFragmentTabHost extends FragmentTabHost
{
	private OnTabHasShownListener	mOnTabHasShownListener;

	public MyFragmentTabHost(Context context)
	{
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			int count = getChildCount();
			for (int i = 0; i < count; i++)
			{
				// Stops each child from saving its state when the host dispatches saving, so the
				// container gets only what the host itself saves.
				getChildAt(i).setSaveFromParentEnabled(false);
			}
		}
		super.dispatchSaveInstanceState(container);
	}
	
	private void invokeOnTabHasShownListener()
	{
		if (mOnTabHasShownListener != null)
		{
			mOnTabHasShownListener.onTabHasShown(getCurrentTabTag());
		}
	}

	@Override
	public void setCurrentTab(int index)
	{
		// The listener fires only when the requested tab is already current, and before the
		// switch: if the current tab is 1, index 1 fires it and index 2 does not.
		if (index == getCurrentTab())
		{
			invokeOnTabHasShownListener();
		}
		super.setCurrentTab(index);
	}
	
	/**
	 * 设置OnTabHasShownListener，
	 * 参考随后被调用的{@link OnTabHasShownListener#onTabHasShown(String)}方法。
	 * 
	 * @param l {@link OnTabHasShownListener}
	 */
	public void setOnTabHasShownListener(OnTabHasShownListener l)
	{
		mOnTabHasShownListener = l;
	}

	/**
	 * Interface definition for a callback to be invoked when tab has shown.
	 * 
	 * <p>
	 * 当tab呈现给用户时被触发
	 */
	public static interface OnTabHasShownListener
	{
		/**
		 * Called when tab has shown.
		 * 
		 * @param id tab id
		 */
		public void onTabHasShown(String id);
	}
}
