/*
 * Maps Fosss to the FOSSS SQLite table on two paths. On the greenDAO path, bindValues and
 * readEntity convert between an entity and a statement or cursor row by column position, using the
 * ordinals in Properties. On the content-provider path, getBulkInsertString and
 * bindValuesInBulkInsert insert rows from the ContentValues that Fosss.toContentValues builds. The
 * constructor that takes a session also saves the cursor position of each column in static fields,
 * which every instance shares. The CREATE TABLE column order, the Properties ordinals and the
 * readEntity offsets 0–5 must stay in step.
 */
package org.talribex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "FOSSS".
 */
public class FosssDao extends AbstractDao<Fosss, Long> {

    public static final String TABLENAME = "FOSSS";

    /**
     * Resolves to the provider's base URI followed by "/FOSSS". Fosss uses it for inserts, and
     * deleteTableData uses it as well.
     */
    public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI + "/" + FosssDao.TABLENAME);

    public static final int FOSSS_DIR = 22;
    public static final int FOSSS_ID = 23;
    /**
     * These indices come from the FOSSS table's cursor when a session-bound DAO is built. They
     * stay 0 until then, and Cursor.getColumnIndex gives -1 for a column that is missing.
     */
    public static int IdColumnIndex;
    public static int AuthorColumnIndex;
    public static int ContentColumnIndex;
    public static int Favour_countColumnIndex;
    public static int Is_favouredColumnIndex;
    public static int Created_atColumnIndex;

    /**
     * Binds slots 1–6 in the same column order as getBulkInsertString. Unlike bindValues, a null
     * author or content is bound as an empty string rather than NULL. A null id, favour_count,
     * is_favoured or created_at throws NullPointerException when unboxed. is_favoured true is
     * stored as 1 and false as 0.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int idx = 1;

        Long id = values.getAsLong(Properties.Id.columnName);
        stmt.bindLong(idx++, id);

        String author = values.getAsString(Properties.Author.columnName);
        stmt.bindString(idx++, author == null ? "" : author);

        String content = values.getAsString(Properties.Content.columnName);
        stmt.bindString(idx++, content == null ? "" : content);

        Long favour_count = values.getAsLong(Properties.Favour_count.columnName);
        stmt.bindLong(idx++, favour_count);

        Boolean is_favoured = values.getAsBoolean(Properties.Is_favoured.columnName);
        stmt.bindLong(idx++, is_favoured ? 1 : 0);

        Long created_at = values.getAsLong(Properties.Created_at.columnName);
        stmt.bindLong(idx++, created_at);
    }

    /**
     * Because _id is an INTEGER PRIMARY KEY, it serves as SQLite's row id. Booleans are stored as
     * 0/1 and dates as epoch milliseconds. All columns except _id accept NULL.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + FosssDao.TABLENAME + "' (" +

                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'AUTHOR' TEXT," + // 1: author
                "'CONTENT' TEXT," + // 2: content
                "'FAVOUR_COUNT' INTEGER," + // 3: favour_count
                "'IS_FAVOURED' INTEGER," + // 4: is_favoured
                "'CREATED_AT' INTEGER" + // 5: created_at
                ");");
    }

    /**
     * With a null selection and null arguments, the provider is asked to delete every row of the
     * table.
     */
    public static void deleteTableData(ContentResolver contentResolver) {
        contentResolver.delete(CONTENT_URI, null, null);
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + FosssDao.TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * With INSERT OR REPLACE, a row whose _id already exists is replaced rather than raising a
     * constraint error, so inserting the same ids again updates them. The six placeholders are
     * matched by bindValuesInBulkInsert.
     */
    public static String getBulkInsertString() {
        return "INSERT OR REPLACE INTO " + TABLENAME + " ( " +
                Properties.Id.columnName + ", " +
                Properties.Author.columnName + ", " +
                Properties.Content.columnName + ", " +
                Properties.Favour_count.columnName + ", " +
                Properties.Is_favoured.columnName + ", " +
                Properties.Created_at.columnName +
                " ) VALUES (?,?,?,?,?,?)";
    }

    /**
     * This constructor does not touch the static column indices.
     */
    public FosssDao(DaoConfig config) {
        super(config);
    }

    public FosssDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);

        // Passing null for every argument selects all columns and rows. Only the column names are
        // used, and the cursor is closed immediately. If the table is missing, the query throws.
        Cursor cursor = daoSession.getDatabase().query(TABLENAME, null, null, null, null, null, null);
        IdColumnIndex = cursor.getColumnIndex(Properties.Id.columnName);
        AuthorColumnIndex = cursor.getColumnIndex(Properties.Author.columnName);
        ContentColumnIndex = cursor.getColumnIndex(Properties.Content.columnName);
        Favour_countColumnIndex = cursor.getColumnIndex(Properties.Favour_count.columnName);
        Is_favouredColumnIndex = cursor.getColumnIndex(Properties.Is_favoured.columnName);
        Created_atColumnIndex = cursor.getColumnIndex(Properties.Created_at.columnName);
        cursor.close();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Fosss entity) {
        // The statement may be reused, so bindings are cleared first. That way a null field stays
        // NULL instead of keeping the previous entity's value. Bind positions are ordinal + 1
        // because SQLite bind indices start at 1.
        stmt.clearBindings();

        stmt.bindLong(Properties.Id.ordinal + 1, entity.getId());

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(Properties.Author.ordinal + 1, author);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(Properties.Content.ordinal + 1, content);
        }

        Long favour_count = entity.getFavour_count();
        if (favour_count != null) {
            stmt.bindLong(Properties.Favour_count.ordinal + 1, favour_count);
        }

        Boolean is_favoured = entity.getIs_favoured();
        if (is_favoured != null) {
            stmt.bindLong(Properties.Is_favoured.ordinal + 1, is_favoured ? 1L : 0L);
        }

        Date created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(Properties.Created_at.ordinal + 1, created_at.getTime());
        }
    }

    @Override
    public Long getKey(Fosss entity) {
        // Returns the boxed id, which is never null for a non-null entity. A new entity built with
        // the no-arg constructor gives key 0.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, Fosss entity, int offset) {

        // The offset lets these columns sit after other columns in a joined cursor; on its own,
        // offset is 0 and id is read from column 0. Any non-zero is_favoured value becomes true.
        entity.setId(cursor.getLong(offset + 0));
        entity.setAuthor(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFavour_count(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIs_favoured(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCreated_at(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
    }

    @Override
    public Fosss readEntity(Cursor cursor, int offset) {
        Fosss entity = new Fosss( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // author
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // favour_count
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // is_favoured
                cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)) // created_at
        );
        return entity;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset + 0 is read, so the key can be found without building the
        // entity.
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    protected Long updateKeyAfterInsert(Fosss entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Each Property holds its ordinal, Java type, property name (also the JSON key in Fosss),
     * primary-key flag and column name. Ordinals 0–5 give both the bind positions (ordinal + 1)
     * and the readEntity offsets.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Author = new Property(1, String.class, "author", false, "AUTHOR");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Favour_count = new Property(3, Long.class, "favour_count", false, "FAVOUR_COUNT");
        public final static Property Is_favoured = new Property(4, Boolean.class, "is_favoured", false, "IS_FAVOURED");
        public final static Property Created_at = new Property(5, Date.class, "created_at", false, "CREATED_AT");
    }

}
