/*
 * Check box that widens its left compound padding by 10 dp, rounded to whole pixels, on top of the
 * framework's own value.
 */
package org.talribex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxWithPaddingFix extends CheckBox {

	public CheckBoxWithPaddingFix(Context context) {
		super(context);
	}

	public CheckBoxWithPaddingFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxWithPaddingFix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getCompoundPaddingLeft() {
	   float scale = getResources().getDisplayMetrics().density;
	   // Adding 0.5 before truncating rounds to nearest: at density 2.75, 10*2.75+0.5 = 28.0 gives
	   // 28 pixels.
	   int offsetInPixel = (int) (10 * scale + 0.5f);
	   return super.getCompoundPaddingLeft() + offsetInPixel;
	}
	
}
