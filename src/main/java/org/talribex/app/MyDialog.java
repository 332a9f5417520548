/*
 * Wraps a platform dialog with its window, sizes that window to full width and content height on
 * create, and offers helpers that wire click, radio-group and seek-bar listeners to views in the
 * dialog's content. Click listeners can be wrapped so that the dialog closes after the click, and
 * onCreate does this for the cancel view.
 */
package org.talribex.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.talribex.R;

public class MyDialog extends Dialog
{
	/**
	 * Fetched in init, which each constructor calls after super, so gravity and layout changes act
	 * on this dialog's window.
	 */
	private Window mWindow;

	public MyDialog(Context context)
	{
		super(context, R.style.MyDialogTheme);
		init();
	}

	public MyDialog(Context context, int theme)
	{
		super(context, theme);
		init();
	}

	public MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		init();
	}

	private void init()
	{
		// 获取Dialog的Window
		mWindow = getWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Any view with this id closes the dialog on click with no other action; a layout without
		// it is skipped by the null check.
		setOnClickListener(R.id.dialog_cancel, null, true);
		mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setGravity(int gravity)
	{
		mWindow.setGravity(gravity);
	}

	public void setOnClickListener(int id, View.OnClickListener l)
	{
		setOnClickListener(id, l, false);
	}

	/**
	 * The view is found only once content has been set, so this must be called after
	 * setContentView; an absent id does nothing. When dismissAfterClick is true, l may be null and
	 * the click only dismisses.
	 */
	public void setOnClickListener(int id, View.OnClickListener l, boolean dismissAfterClick)
	{
		View view = findViewById(id);
		if (view != null)
		{
			if (dismissAfterClick)
				view.setOnClickListener(new OnDialogClickListener(l));
			else
				view.setOnClickListener(l);
		}
	}

	public void setRadioGroup(int id, int checkedId, RadioGroup.OnCheckedChangeListener listener)
	{
		RadioGroup group = (RadioGroup) mWindow.findViewById(id);
		group.check(checkedId);
		group.setOnCheckedChangeListener(listener);
	}

	public void setSeekBar(int id, int progress, SeekBar.OnSeekBarChangeListener l)
	{
		SeekBar seekBar = (SeekBar) mWindow.findViewById(id);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(l);
	}

	/**
	 * A wrapper to on click listener that dismisses the dialog after the click.
	 * 
	 */
	private class OnDialogClickListener implements View.OnClickListener
	{
		private View.OnClickListener onClickListener;

		public OnDialogClickListener(View.OnClickListener onClickListener)
		{
			this.onClickListener = onClickListener;
		}

		@Override
		public void onClick(View v)
		{
			if (onClickListener != null)
			{
				onClickListener.onClick(v);
			}
			MyDialog.this.dismiss();
		}
	}

}
