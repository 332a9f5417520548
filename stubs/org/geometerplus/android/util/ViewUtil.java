/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): view lookups. */
package org.geometerplus.android.util;

import android.view.View;
import android.widget.TextView;

public class ViewUtil {

    public static TextView findTextView(View container, int id) {
        return (TextView) container.findViewById(id);
    }
}
