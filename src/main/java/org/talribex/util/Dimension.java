package org.talribex.util;

import android.content.Context;
import android.util.TypedValue;

public class Dimension {

	public static float convertDpToPixel(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
