/* Stand-in for HListView (the library is not served): the horizontal list of adapter views. */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
