/*
 * Checks what the application does at start: the image density string chosen for the screen, the
 * reset of download states in the music table, nearestMatch's tie and bound cases, and an injector
 * built from the real modules, whose Gson output and shared instances are inspected.
 */
package org.fenvezo.talribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.inject.Injector;
import com.jallemex.providers.DownloadManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.talribex.database.Buddha;
import org.talribex.database.DaoSession;
import org.talribex.database.MusicDao;
import org.talribex.database.Offering;
import org.talribex.ui.settings.BackgroundHandler;
import org.talribex.util.request.UrlUtils;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class TalribexApplicationTest {

    private final TalribexApplication app = (TalribexApplication) RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void startPicksTheDensityOfTheScreenAndResetsUnfinishedDownloads() throws Exception {
        // At xxhdpi, 360 by 640 dp is a 1080 by 1920 pixel screen, and the expected density string
        // is the 1080 one.
        assertEquals("img.1080p", UrlUtils.DEVICE_DENSITY);

        for (int status : new int[]{1, 2, 8, 16}) {
            ContentValues values = new ContentValues();
            // Each row's id equals its status, so after sorting by id the statuses come back in
            // the order 1, 2, 8, 16 in which they were inserted.
            values.put(MusicDao.Properties.Id.columnName, status);
            values.put(MusicDao.Properties.Download_status.columnName, status);
            app.getContentResolver().insert(MusicDao.CONTENT_URI, values);
        }
        // Robolectric already ran onCreate before the test; running it again makes the reset see
        // the rows just inserted.
        app.onCreate();
        final CountDownLatch done = new CountDownLatch(1);
        // The reset runs in the background, so the test queues its own task on BackgroundHandler
        // and waits up to ten seconds for it before reading the table.
        BackgroundHandler.execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        Cursor cursor = app.getContentResolver().query(MusicDao.CONTENT_URI, null, null, null,
                MusicDao.Properties.Id.columnName);
        ArrayList<Integer> statuses = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            statuses.add(cursor.getInt(cursor.getColumnIndex(MusicDao.Properties.Download_status.columnName)));
        }
        cursor.close();
        // Rows inserted with 1 and 2 now read 16, while 8 and 16 are left as they were.
        assertEquals(Arrays.asList(16, 16, 8, 16), statuses);
    }

    @Test
    public void nearestMatchKeepsTheEarlierIndexOnATie() {
        int[] heights = {800, 960, 1280, 1920};
        // 880 lies 80 from both 800 and 960, and the earlier index, 0, wins; 1184 is 96 from 1280
        // but 224 from 960, giving 2; 5000 is past the end and takes the last index, 3.
        assertEquals(0, app.nearestMatch(heights, 880));
        assertEquals(2, app.nearestMatch(heights, 1184));
        assertEquals(3, app.nearestMatch(heights, 5000));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nearestMatchRefusesAnEmptyArray() {
        app.nearestMatch(new int[0], 800);
    }

    @Test
    public void theInjectorBuildsFromTheRealModules() {
        Injector injector = RoboGuice.getInjector(app);

        Buddha buddha = new Buddha();
        buddha.setArticle("a");
        buddha.setCircle_article("c");
        buddha.setName("n");
        buddha.setOfferingList(new ArrayList<Offering>());
        String json = injector.getInstance(Gson.class).toJson(buddha);
        // The Buddha is written wrapped under a buddha key, with its empty offering list named
        // list_type_good_ships.
        assertTrue(json, json.startsWith("{\"buddha\":{\"id\":"));
        assertTrue(json, json.contains("\"list_type_good_ships\":[]"));

        Offering offering = new Offering();
        offering.setGood_type_id(3);
        String offeringJson = injector.getInstance(Gson.class).toJson(offering);
        assertTrue(offeringJson, offeringJson.contains("\"good_type_id\":3"));

        for (Class<?> type : new Class<?>[]{Gson.class, DaoSession.class, RequestQueue.class, Picasso.class,
                DownloadManager.class, Toast.class}) {
            // Asking twice must give the very same object, so each of these types is bound as one
            // shared instance.
            assertSame(type.getName(), injector.getInstance(type), injector.getInstance(type));
        }
    }
}
