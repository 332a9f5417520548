/*
 * Declares, as a package-private contract, what a list-backed popup must offer: showing and
 * dismissing, attaching a ListAdapter and tracking the selected item, positioning against an
 * anchor view with offsets and sizes, styling with backgrounds, selectors and animation,
 * forwarding key events, and choosing how it treats the soft keyboard. ListPopupWindowHelper hands
 * callers an instance typed by this interface, so code in the package depends only on these
 * methods and not on the concrete class behind it.
 */
package com.mcxiaoke.popupmenu;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * Only classes in com.mcxiaoke.popupmenu can name this type.
 */
interface ListPopupWindow {
    void dismiss();
    boolean isShowing();
    void setOnDismissListener(PopupWindow.OnDismissListener listener);
    /**
     * The raw AdapterView type gives callers no generic item type.
     */
    AdapterView getListView();
    void setBackgroundDrawable(Drawable background);
    void setAdapter(ListAdapter adapter);
    boolean onKeyUp(int keyCode, KeyEvent event);
    void setSelection(int position);
    void clearListSelection();
    boolean isInputMethodNotNeeded();
    boolean performItemClick(int position);
    Object getSelectedItem();
    int getSelectedItemPosition();
    long getSelectedItemId();
    View getSelectedView();
    void setAnchorView(View anchor);
    void setHorizontalOffset(int offset);
    void setVerticalOffset(int offset);
    void setContentWidth(int width);
    int getWidth();
    void setWidth(int width);
    int getHeight();
    void setHeight(int height);
    int getAnimationStyle();
    void setAnimationStyle(int animationStyle);
    View getAnchorView();
    Drawable getBackground();
    int getHorizontalOffset();
    int getInputMethodMode();
    int getVerticalOffset();
    boolean isModal();
    void setDropDownAlwaysVisible(boolean flag);
    boolean isDropDownAlwaysVisible();
    void setInputMethodMode(int mode);
    void setListSelector(Drawable selector);
    void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener);
    void setModal(boolean modal);
    void setPromptView(View prompt);
    int getPromptPosition();
    void setPromptPosition(int promptPosition);
    void show();
    void postShow();
    void setOnItemClickListener(AdapterView.OnItemClickListener listener);
    boolean onKeyDown(int keyCode, KeyEvent event);
    int getSoftInputMode();
    void setSoftInputMode(int softInputMode);
}
