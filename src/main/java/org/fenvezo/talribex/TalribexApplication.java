/*
 * Sets up the application at start: picks an image asset set from the screen height and configures
 * UrlUtils with it, resets interrupted music downloads on a background thread, starts
 * JPushInterface, and registers ConnectivityReceiver for connectivity broadcasts.
 */
package org.fenvezo.talribex;

import android.content.ContentValues;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;

import com.jallemex.providers.DownloadManager;

import org.talribex.database.MusicDao;
import org.talribex.ui.settings.BackgroundHandler;
import org.talribex.util.request.UrlUtils;
import org.geometerplus.android.fbreader.FBReaderApplication;

public class TalribexApplication extends FBReaderApplication {

	/**
	 * Parallel to DEVICE_HEIGHT_PIXELS: entry i is the asset set for height i.
	 */
	private static final String[] DEVICE_DENSITIES = {"img.wvga", "img.qhd", "img.720p", "img.1080p"};
	/**
	 * Heights in pixels; the screen height is matched to the nearest one.
	 */
	private static final int[] DEVICE_HEIGHT_PIXELS = {800, 960, 1280, 1920};

	@Override
	public void onCreate() {
		super.onCreate();
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		// For example, a height of 1184 px is 224 from 960 and 96 from 1280, so index 2 and
		// "img.720p" are chosen.
		int nearestMatch = this.nearestMatch(DEVICE_HEIGHT_PIXELS, heightPixels);
		String preferredDensity = DEVICE_DENSITIES[nearestMatch];
		UrlUtils.DEVICE_DENSITY = preferredDensity;
		UrlUtils.init(this);
		BackgroundHandler.execute(mInitialize);
		jPushInterface();
		registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	private void jPushInterface() {
		//设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(false); 	
        //实现初始化方法 	
        JPushInterface.init(this);     		
	}

	private final Runnable mInitialize = new Runnable() {
		public void run() {
			correctMusicDownload();
		}
	};
	
	// Resets the status of music downloads left pending ('1') or running ('2')
	private void correctMusicDownload() {
		ContentValues values = new ContentValues(1);
		// Matching rows get DownloadManager.STATUS_FAILED through the music content provider; rows
		// with any other status are left unchanged.
		values.put(MusicDao.Properties.Download_status.columnName, DownloadManager.STATUS_FAILED);
		getContentResolver().update(MusicDao.CONTENT_URI, values, new StringBuilder(MusicDao.Properties.Download_status.columnName).append(" = '1' OR ").append(MusicDao.Properties.Download_status.columnName).append("= '2'").toString(), null);
	}
	
	int nearestMatch(int[] array, int value) {
	    if (array.length == 0)
	        throw new IllegalArgumentException();

	    int nearestMatchIndex = 0;
	    // A tie keeps the earlier index, because only a strictly smaller distance replaces the
	    // current best.
	    for (int i = 1; i < array.length; i++)
	        if (Math.abs(value - array[nearestMatchIndex]) > Math.abs(value - array[i]))
	            nearestMatchIndex = i;

	    return nearestMatchIndex;
	}
}
