/*
 * Maps Image to the IMAGE table for greenDAO and also supplies what a content provider needs: the
 * content URI, an INSERT OR REPLACE statement and a binder that fills it from ContentValues.
 * Properties fixes each column's ordinal, Java name and column name, and createTable, the bulk
 * statement, bindValues and the readEntity offsets all follow the same order, 0 id through 6
 * updated_at. Dates are stored as epoch milliseconds in an INTEGER column. The session constructor
 * records each column's cursor index in static fields that all instances share.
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

/**
 * DAO for table IMAGE.
 */
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "IMAGE";
    public static final int IMAGE_DIR = 16;
    public static final int IMAGE_ID = 17;

    /**
     * Appends the table name to the provider's base URI; Image and deleteTableData address the
     * table through this URI.
     */
    public final static Uri CONTENT_URI = Uri.parse(
            EntityContentProvider.CONTENT_URI + "/" + TABLENAME);

    // SQL statement used in bulk insert.
    public static String getBulkInsertString() {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT OR REPLACE INTO ");
        builder.append(TABLENAME);
        builder.append(" ( ");
        builder.append(Properties.Id.columnName);
        builder.append(", ");
        builder.append(Properties.Introduce.columnName);
        builder.append(", ");
        builder.append(Properties.Thumb_url.columnName);
        builder.append(", ");
        builder.append(Properties.Original_url.columnName);
        builder.append(", ");
        builder.append(Properties.File_size.columnName);
        builder.append(", ");
        builder.append(Properties.Cust_rank.columnName);
        builder.append(", ");
        builder.append(Properties.Updated_at.columnName);
        // Seven placeholders, bound as positions 1 to 7 by bindValuesInBulkInsert in the column
        // order listed above; OR REPLACE makes a row whose _id already exists be replaced rather
        // than fail the insert.
        builder.append(" ) VALUES (?,?,?,?,?,?,?)");

        return builder.toString();
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table is
        // harmless.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here matches the Property ordinals, so cursor offsets 0 to 6 in readEntity
        // line up with these columns.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'INTRODUCE' TEXT NOT NULL DEFAULT ''," + // 1: introduce
                "'THUMB_URL' TEXT NOT NULL DEFAULT ''," + // 2: thumb_url
                "'ORIGINAL_URL' TEXT NOT NULL DEFAULT ''," + // 3: original_url
                "'FILE_SIZE' TEXT NOT NULL DEFAULT ''," + // 4: file_size
                "'CUST_RANK' INTEGER," + // 5: cust_rank
                "'UPDATED_AT' INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP" + // 6: updated_at
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // Incremented after each bind so the positions follow the order of the placeholders in
        // getBulkInsertString.
        int position = 1;
        // The id must be present in values; a missing key gives null, which cannot unbox to the
        // long bindLong takes.
        stmt.bindLong(position++, values.getAsLong(Properties.Id.columnName));
        String Introduce = values.getAsString(Properties.Introduce.columnName);
        // A null or absent text value is bound as an empty string, matching the NOT NULL DEFAULT
        // '' column.
        stmt.bindString(position++, Introduce != null ? Introduce : "");
        String Thumb_url = values.getAsString(Properties.Thumb_url.columnName);
        stmt.bindString(position++, Thumb_url != null ? Thumb_url : "");
        String Original_url = values.getAsString(Properties.Original_url.columnName);
        stmt.bindString(position++, Original_url != null ? Original_url : "");
        String File_size = values.getAsString(Properties.File_size.columnName);
        stmt.bindString(position++, File_size != null ? File_size : "");
        // CUST_RANK is a nullable column.
        Long Cust_rank = values.getAsLong(Properties.Cust_rank.columnName);
        if (Cust_rank != null) {
            stmt.bindLong(position++, Cust_rank);
        } else {
            stmt.bindNull(position++);
        }
        // Expects the epoch milliseconds that Image.toContentValues puts under this key; like the
        // id, it must be present.
        stmt.bindLong(position++, values.getAsLong(Properties.Updated_at.columnName));
    }

    /**
     * Filled by the session constructor; getColumnIndex gives -1 for a column the table lacks, and
     * each new session-built ImageDao overwrites the values.
     */
    public static int IdColumnIndex;
    public static int IntroduceColumnIndex;
    public static int Thumb_urlColumnIndex;
    public static int Original_urlColumnIndex;
    public static int File_sizeColumnIndex;
    public static int Cust_rankColumnIndex;
    public static int Updated_atColumnIndex;

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key, and "_id" is the column name used in the
         * table and in ContentValues.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Introduce = new Property(1, String.class, "introduce", false, "INTRODUCE");
        public final static Property Thumb_url = new Property(2, String.class, "thumb_url", false, "THUMB_URL");
        public final static Property Original_url = new Property(3, String.class, "original_url", false, "ORIGINAL_URL");
        public final static Property File_size = new Property(4, String.class, "file_size", false, "FILE_SIZE");
        public final static Property Cust_rank = new Property(5, Long.class, "cust_rank", false, "CUST_RANK");
        public final static Property Updated_at = new Property(6, java.util.Date.class, "updated_at", false, "UPDATED_AT");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Image entity) {
        // Clearing first matters because a null cust_rank is skipped below; with bindings cleared,
        // the unbound parameter 6 is NULL instead of a value left over from the previous entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        // These four columns are NOT NULL, so the entity's text fields are expected to be non-null
        // here.
        stmt.bindString(2, entity.getIntroduce());
        stmt.bindString(3, entity.getThumb_url());
        stmt.bindString(4, entity.getOriginal_url());
        stmt.bindString(5, entity.getFile_size());

        Long cust_rank = entity.getCust_rank();
        if (cust_rank != null)
            stmt.bindLong(6, cust_rank);

        // Epoch milliseconds, the same form the readEntity methods turn back into a Date.
        stmt.bindLong(7, entity.getUpdated_at().getTime());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first column of the entity's block, which begins at offset.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Image readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code reads a row
        // whose IMAGE columns follow other columns.
        Image entity = new Image(//
                cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // introduce
                cursor.getString(offset + 2), // thumb_url
                cursor.getString(offset + 3), // original_url
                cursor.getString(offset + 4), // file_size
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // cust_rank
                new java.util.Date(cursor.getLong(offset + 6))); // updated_at
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setIntroduce(cursor.getString(offset + 1));
        entity.setThumb_url(cursor.getString(offset + 2));
        entity.setOriginal_url(cursor.getString(offset + 3));
        entity.setFile_size(cursor.getString(offset + 4));
        // Same null check as the constructing readEntity, applied to an existing instance.
        entity.setCust_rank(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUpdated_at(new java.util.Date(cursor.getLong(offset + 6)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Image entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, SQLite uses it as the rowid, so the insert's row
        // id is the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Image entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for Image rows.
        return true;
    }

    public ImageDao(DaoConfig config, DaoSession session) {
        super(config, session);

        SQLiteDatabase db = session.getDatabase();
        // Reads the whole table only to learn column indices and closes the cursor straight after;
        // the table must already exist for this query to succeed.
        Cursor cursor = db.query(TABLENAME, null, null, null, null, null, null);
        IdColumnIndex = cursor.getColumnIndex(Properties.Id.columnName);
        IntroduceColumnIndex = cursor.getColumnIndex(Properties.Introduce.columnName);
        Thumb_urlColumnIndex = cursor.getColumnIndex(Properties.Thumb_url.columnName);
        Original_urlColumnIndex = cursor.getColumnIndex(Properties.Original_url.columnName);
        File_sizeColumnIndex = cursor.getColumnIndex(Properties.File_size.columnName);
        Cust_rankColumnIndex = cursor.getColumnIndex(Properties.Cust_rank.columnName);
        Updated_atColumnIndex = cursor.getColumnIndex(Properties.Updated_at.columnName);
        cursor.close();
    }

    public ImageDao(DaoConfig config) {
        // Leaves the static column indices as they are, so they stay at 0 or at the values a
        // session-built DAO last set.
        super(config);
    }

    /**
     * Deletes all rows of the table through the content provider.
     */
    public static void deleteTableData(ContentResolver resolver) {
        // Passes no selection and no arguments to the provider for the table URI.
        resolver.delete(CONTENT_URI, null, null);
    }

}
