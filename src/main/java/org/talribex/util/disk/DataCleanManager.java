/*
 * Deletes everything under the internal and external cache folders, keeping the folders
 * themselves, then clears the tables through DaoMaster.
 */
package org.talribex.util.disk;

import android.content.Context;

import java.io.File;

import org.talribex.database.DaoMaster;

/**
 * Wipes what the app keeps to save downloading again: the cache folders and the tables filled
 * from the server.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		DaoMaster.deleteAllTablesData(context.getContentResolver());
	}

	private static void deleteContents(File dir) {
		// The external cache dir may be null; a plain file also lists as null, which ends the
		// recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteContents(file);
				// A folder is emptied before its own delete; failed deletes are ignored.
				file.delete();
			}
		}
	}
}
