/* Plain stand-in for FBReader's application class, the base of the app's Application. */
package org.geometerplus.android.fbreader;

import android.app.Application;

public class FBReaderApplication extends Application {
}
