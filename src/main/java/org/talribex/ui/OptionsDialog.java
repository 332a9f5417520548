/*
 * Bottom-anchored, full-width dialog listing caller-supplied buttons above a cancel button.
 * Builder inflates one button per addButton call and keeps them in call order; create builds the
 * dialog only once, inserting those buttons into the options_dialog layout, and returns the same
 * instance on later calls, so buttons added after the first create never appear. show creates the
 * dialog if needed and displays it.
 */
package org.talribex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.talribex.R;
import org.talribex.util.Dimension;

public class OptionsDialog extends Dialog {

	public OptionsDialog(Context context) {
		super(context);
	}

	public OptionsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public OptionsDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// Width fills the screen and height wraps the buttons, then the window is pinned to the
		// bottom edge.
		w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		w.setGravity(Gravity.BOTTOM);
	}
	
	public static class Builder {
		public final Context mContext;
        public final LayoutInflater mInflater;
		private final ArrayList<Button> mButtonList = new ArrayList<Button>();
		OptionsDialog mOptionsDialog;

		public Builder(Context context) {
			mContext = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public Builder addButton(CharSequence text, View.OnClickListener listener) {
			// Inflated with no parent, so the XML root's layout params are not applied; create
			// supplies its own params when adding the button.
			Button btn = (Button)mInflater.inflate(R.layout.options_dialog_button, null);
			btn.setText(text);
			btn.setOnClickListener(listener);
			mButtonList.add(btn);
			return this;
		}
		
		public Builder addButton(int resId, View.OnClickListener listener) {
			addButton(mContext.getText(resId), listener);
			return this;
		}
		
		public OptionsDialog create() {
		    if (mOptionsDialog == null) {
                // A translucent theme with no title bar, and touches outside the content cancel
                // the dialog.
                mOptionsDialog = new OptionsDialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
                mOptionsDialog.setCanceledOnTouchOutside(true);
                
                mOptionsDialog.setContentView(R.layout.options_dialog);
                final LinearLayout dialogLinearLayout =
                    (LinearLayout)mOptionsDialog.getWindow().findViewById(R.id.options_dialog_content);
                
                final Button cancelButton = (Button)dialogLinearLayout.findViewById(R.id.button_cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // cancel rather than dismiss, so any OnCancelListener on the dialog also
                        // runs before it closes.
                        mOptionsDialog.cancel();
                    }
                });
                
                final int count = mButtonList.size();
                final LinearLayout.LayoutParams layoutParams = 
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // One params object with a 7 dp bottom margin is shared by all added buttons.
                layoutParams.setMargins(0, 0, 0, (int)Dimension.convertDpToPixel(mContext, 7));
                // Insert at the top in reverse order so the buttons keep their order above the cancel button
                for (int i = count-1; i >= 0; --i) {
                    // For buttons A, B, C: C goes to index 0, then B, then A, leaving A, B, C
                    // followed by the layout's existing children.
                    dialogLinearLayout.addView(mButtonList.get(i), 0, layoutParams);
                }
		    }
            return mOptionsDialog;
		}
		
		public OptionsDialog show() {
			OptionsDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

}
