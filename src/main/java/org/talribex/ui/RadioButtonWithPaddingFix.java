/*
 * Radio button that widens its left compound padding by 10 dp, rounded to whole pixels, on top of
 * the framework's own value.
 */
package org.talribex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonWithPaddingFix extends RadioButton {

	public RadioButtonWithPaddingFix(Context context) {
		super(context);
	}

	public RadioButtonWithPaddingFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioButtonWithPaddingFix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getCompoundPaddingLeft() {
	   float scale = getResources().getDisplayMetrics().density; 
	   // Adding 0.5 before truncating rounds to nearest: at density 1.33, 13.3+0.5 = 13.8
	   // truncates to 13 pixels.
	   int offsetInPixel = (int) (10 * scale + 0.5f);
	   return super.getCompoundPaddingLeft() + offsetInPixel;
	}

}
