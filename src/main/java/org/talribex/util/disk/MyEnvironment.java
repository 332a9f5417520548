/*
 * Returns the file for a given name inside the shared external folder of the given type.
 */
package org.talribex.util.disk;

import android.os.Environment;

import java.io.File;

public class MyEnvironment {

	/**
	 * Where a download to that public folder and name lands.
	 */
	public static File getDestinationInExternalPublicDir(String dirType, String name) {
		return new File(Environment.getExternalStoragePublicDirectory(dirType), name);
	}
}
