package org.talribex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntityContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues row(long id, String name) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("NAME", name);
        values.put("CREATED_AT", 0L);
        values.put("UPDATED_AT", 0L);
        return values;
    }

    private String read(Uri uri, String column) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void insertQueryUpdateAndDeleteNotifyTheirUris() {
        assertEquals("talribex/5", resolver.insert(MusicDao.CONTENT_URI, row(5, "first")).toString());
        resolver.insert(MusicDao.CONTENT_URI, row(6, "second"));
        Uri item = ContentUris.withAppendedId(MusicDao.CONTENT_URI, 5);

        Cursor list = resolver.query(MusicDao.CONTENT_URI, null, null, null, null);
        assertEquals(2, list.getCount());
        list.close();

        ContentValues change = new ContentValues();
        change.put("ARTIST", "changed");
        assertEquals(1, resolver.update(item, change, null, null));
        assertEquals("changed", read(item, "ARTIST"));

        assertEquals(1, resolver.delete(item, null, null));
        assertNull(read(item, "ARTIST"));

        List<Uri> notified = new ArrayList<Uri>();
        for (org.robolectric.shadows.ShadowContentResolver.NotifiedUri uri : shadowOf(resolver).getNotifiedUris()) {
            notified.add(uri.uri);
        }
        assertEquals(notified.toString(), 2, notified.lastIndexOf(item) - notified.indexOf(item) + 1);
        assertTrue(notified.toString(), notified.indexOf(MusicDao.CONTENT_URI) < notified.indexOf(item));
    }

    @Test
    public void aRefreshKeepsTheLocalOnlyColumns() {
        Uri[] tables = {BookDao.CONTENT_URI, MusicDao.CONTENT_URI, MonkDao.CONTENT_URI};
        for (Uri table : tables) {
            ContentValues old = row(7, "old");
            old.put("MONK_ID", 1L);
            assertEquals(1, resolver.bulkInsert(table, new ContentValues[]{old}));
            ContentValues favoured = new ContentValues();
            favoured.put("IS_FAVOURED", 1);
            Uri item = ContentUris.withAppendedId(table, 7);
            resolver.update(item, favoured, null, null);

            ContentValues refreshed = row(7, "new");
            refreshed.put("MONK_ID", 1L);
            resolver.bulkInsert(table, new ContentValues[]{refreshed});

            assertEquals(table.toString(), "new", read(item, "NAME"));
            assertEquals(table.toString(), "1", read(item, "IS_FAVOURED"));
        }
    }
}
