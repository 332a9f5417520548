/*
 * Wires previous and next buttons to a ViewPager and turns the edges of the adapter into callbacks
 * for subclasses to override. The constructor does all the wiring, and the three hooks are empty
 * by default.
 */
package org.fenvezo.talribex.arts.picture;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerBinder{
    public ViewPagerBinder(final ViewPager pager, View prev, View next) {
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = pager.getCurrentItem();
                if (currentItem == 0) {
                    onRefresh();
                }
                else {
                    pager.setCurrentItem(--currentItem);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = pager.getCurrentItem();
                int count = pager.getAdapter().getCount();
                if (currentItem == count - 1) {
                    onNoMoreItem();
                }
                else if (currentItem == count - 5){
                    onNearNoMoreItem();
                    pager.setCurrentItem(++currentItem);
                }
                else {
                    pager.setCurrentItem(++currentItem);
                }
            }
        });
    }

    protected void onRefresh() {
    }

    protected void onNoMoreItem() {
    }

    protected void onNearNoMoreItem() {
    }
}
