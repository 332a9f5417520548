/* Plain stand-in for FBReader, the reader the app hands its books to (not rebuilt here): a notice for the user. */
package org.geometerplus.android.util;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {

    public static void showErrorMessage(Context context, String resourceKey) {
        // Shows the key itself, while FBReader looks the key up in its error-message resources and
        // shows that text.
        Toast.makeText(context, resourceKey, Toast.LENGTH_SHORT).show();
    }
}
