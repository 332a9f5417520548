/*
 * Exercises the app's entity content provider through the application's ContentResolver, and
 * checks the entity classes on their own. The provider tests insert rows built by row() and read
 * single columns back with read(). They also inspect the URIs Robolectric recorded as notified, in
 * order. The entity tests round-trip objects through their Gson serializer and deserializer pairs
 * and check that equality follows the id.
 */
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntityContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Fills the columns these tables take for a minimal row: id, name and zero timestamps. Callers
     * add table-specific columns such as MONK_ID.
     */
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
            // Returns the first row's value as a string, or null when the query matches no row.
            // getColumnIndexOrThrow fails the test if the column is absent, and the finally block
            // closes the cursor either way.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void insertQueryUpdateAndDeleteNotifyTheirUris() {
        // insert returns the table URI with the new id appended, for example the table URI plus /5
        // for id 5.
        assertEquals(ContentUris.withAppendedId(MusicDao.CONTENT_URI, 5), resolver.insert(MusicDao.CONTENT_URI, row(5, "first")));
        resolver.insert(MusicDao.CONTENT_URI, row(6, "second"));
        Uri item = ContentUris.withAppendedId(MusicDao.CONTENT_URI, 5);

        Cursor list = resolver.query(MusicDao.CONTENT_URI, null, null, null, null);
        assertEquals(2, list.getCount());
        list.close();

        ContentValues change = new ContentValues();
        change.put("ARTIST", "changed");
        // Updating through the item URI must touch exactly the one row with that id.
        assertEquals(1, resolver.update(item, change, null, null));
        assertEquals("changed", read(item, "ARTIST"));

        assertEquals(1, resolver.delete(item, null, null));
        // After the delete, the query matches no row, so read returns null.
        assertNull(read(item, "ARTIST"));

        List<Uri> notified = new ArrayList<Uri>();
        for (org.robolectric.shadows.ShadowContentResolver.NotifiedUri uri : shadowOf(resolver).getNotifiedUris()) {
            notified.add(uri.uri);
        }
        // The first and last notifications of the item URI are adjacent, so the item URI was
        // notified exactly twice, by the update and the delete. For example, with notifications
        // table, table, item, item the span is 3 - 2 + 1 = 2.
        assertEquals(notified.toString(), 2, notified.lastIndexOf(item) - notified.indexOf(item) + 1);
        // The inserts notified the table URI, and that happened before any item notification.
        assertTrue(notified.toString(), notified.indexOf(MusicDao.CONTENT_URI) < notified.indexOf(item));
    }

    @Test
    public void aRefreshKeepsTheLocalOnlyColumns() {
        // The same refresh rule is checked for each of the three tables.
        Uri[] tables = {BookDao.CONTENT_URI, MusicDao.CONTENT_URI, MonkDao.CONTENT_URI};
        for (Uri table : tables) {
            ContentValues old = row(7, "old");
            old.put("MONK_ID", 1L);
            assertEquals(1, resolver.bulkInsert(table, new ContentValues[]{old}));
            ContentValues favoured = new ContentValues();
            favoured.put("IS_FAVOURED", 1);
            Uri item = ContentUris.withAppendedId(table, 7);
            // Marks the row favoured locally, as a user would, between the two bulk inserts.
            resolver.update(item, favoured, null, null);

            ContentValues refreshed = row(7, "new");
            refreshed.put("MONK_ID", 1L);
            // A second bulk insert of the same id acts as a refresh from the server, and it
            // carries no IS_FAVOURED value.
            resolver.bulkInsert(table, new ContentValues[]{refreshed});

            assertEquals(table.toString(), "new", read(item, "NAME"));
            // The refresh must replace NAME but keep IS_FAVOURED. The integer 1 reads back as the
            // string "1" because read uses getString.
            assertEquals(table.toString(), "1", read(item, "IS_FAVOURED"));
        }
    }

    @Test
    public void aFavouredMonkAndALessonWithoutRankAreStored() {
        new Monk(8, "Empty Cloud", "A master.", "/a.png", "/p.png", true, "Chan").insertToContentProvider(RuntimeEnvironment.getApplication());
        // The monk constructed with the true flag ends up stored with IS_FAVOURED 1 under id 8.
        assertEquals("1", read(ContentUris.withAppendedId(MonkDao.CONTENT_URI, 8), "IS_FAVOURED"));

        Syllabus.bulkInsertToContentProvider(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new Syllabus(9, "Lesson", null, new Date(1500), new Date(1500))));
        assertEquals("Lesson", read(ContentUris.withAppendedId(SyllabusDao.CONTENT_URI, 9), "SYLLABUS"));
        // A null rank stays null in CUST_RANK, even though the row itself exists, as the SYLLABUS
        // read shows.
        assertNull(read(ContentUris.withAppendedId(SyllabusDao.CONTENT_URI, 9), "CUST_RANK"));
    }

    @Test
    public void entitiesReadBackWhatTheirSerializersWriteAndServerBooks() {
        // Each entity goes to a JsonElement and back. Null type and context are passed, so these
        // adapters must work without them.
        Book book = new Book.BookDeserializer().deserialize(new Book.BookSerializer().serialize(
                new Book(1, "Sutra", "Hui Neng", "/b.txt", "1 KB", 2, 3, 8, 100, 4, true), null, null), null, null);
        assertEquals("/b.txt", book.getBook_url());
        assertEquals(3, book.getDownload_id());
        JsonObject server = JsonParser.parseString("{\"id\":1,\"name\":\"Sutra\",\"author\":\"Hui Neng\","
                + "\"book_url\":\"/b.txt\",\"file_size\":\"1 KB\",\"monk_id\":2}").getAsJsonObject();
        // A server-shaped object without the local-only fields still deserializes, and monk_id
        // maps to getMonk_id.
        assertEquals(2, new Book.BookDeserializer().deserialize(server, null, null).getMonk_id());

        assertEquals("lamp", new OfferingCategory.OfferingCategoryDeserializer().deserialize(new OfferingCategory.OfferingCategorySerializer()
                .serialize(new OfferingCategory(1, "Lamps", "lamp", "/l.png"), null, null), null, null).getTag());
        Syllabus lesson = new Syllabus.SyllabusDeserializer().deserialize(new Syllabus.SyllabusSerializer()
                .serialize(new Syllabus(1, "Lesson", null, new Date(1500), new Date(2500)), null, null), null, null);
        assertEquals("Lesson", lesson.getSyllabus());
        assertNull(lesson.getCust_rank());
        assertEquals("Let go.", new Fosss.FosssDeserializer().deserialize(new Fosss.FosssSerializer()
                .serialize(new Fosss(1, "Empty Cloud", "Let go.", 2L, true, new Date(1500)), null, null), null, null).getContent());
    }

    @Test
    public void entitiesWithTheSameIdAreOneKeyInAHashSet() {
        Date date = new Date(1500);
        List<Object> entities = Arrays.<Object>asList(new Fosss(1), new Fosss(1, "a", "b", 1L, true, date), new Image(2),
                new Image(2, "a", "b", "c", "d", 1L, date), new Music(3), new Music(3), new Notice(4), new Notice(4, "a", 1L, 1L, 1, date, date));
        // The eight objects are four pairs sharing an id within the same class, whether built from
        // the id-only constructor or fully filled. Each pair must collapse to one HashSet key,
        // leaving 4, so equals and hashCode depend on the id alone.
        assertEquals(4, new HashSet<Object>(entities).size());
    }
}
