/*
 * Stand-in for the popup-menu library's ListPopupWindowCompat (not served): the platform's
 * android.widget.ListPopupWindow already holds every member of this package's ListPopupWindow
 * interface, so it does the work.
 */
package com.mcxiaoke.popupmenu;

import android.content.Context;

class ListPopupWindowCompat extends android.widget.ListPopupWindow implements ListPopupWindow {

    ListPopupWindowCompat(Context context) {
        super(context);
    }
}
