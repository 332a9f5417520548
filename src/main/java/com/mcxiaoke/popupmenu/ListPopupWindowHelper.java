/*
 * Returns a ListPopupWindow backed by a new ListPopupWindowCompat for the context.
 */
package com.mcxiaoke.popupmenu;

import android.content.Context;

class ListPopupWindowHelper {
    public static ListPopupWindow newListPopupWindow(Context context) {
        return new ListPopupWindowCompat(context);
    }
}
