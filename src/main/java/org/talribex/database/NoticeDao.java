/*
 * Maps Notice entities to the NOTICE table for greenDAO. It also adds static helpers used outside
 * the DAO: SQL to create and drop the table, a bulk INSERT OR REPLACE statement with a binder for
 * ContentValues, and a delete routed through the content provider URI. Column positions are fixed
 * by the ordinals in Properties, and bindValues, readEntity and the bulk helpers all depend on
 * that order. The session constructor looks up each column's cursor index and stores it in static
 * fields, so every instance shares the indices read most recently.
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

public class NoticeDao
        extends AbstractDao<Notice, Long> {

    public static final String TABLENAME = "NOTICE";
    public static final int NOTICE_DIR = 20;
    public static final int NOTICE_ID = 21;

    /**
     * These are set by the session constructor, and each construction overwrites them. Until then
     * they hold the Java default of 0.
     */
    public static int IdColumnIndex;
    public static int NoticeColumnIndex;
    public static int Creater_idColumnIndex;
    public static int Cust_rankColumnIndex;
    public static int StateColumnIndex;
    public static int Created_atColumnIndex;
    public static int Updated_atColumnIndex;

    public static String getBulkInsertString(){
        String bulkInsertString;
        // REPLACE makes a row whose _id already exists overwrite the old row instead of failing.
        // The seven placeholders follow the ordinal order that bindValuesInBulkInsert binds in.
        bulkInsertString = "INSERT OR REPLACE INTO " + TABLENAME + " ( "+
                Properties.Id.columnName + ", "+
                Properties.Notice.columnName + ", "+
                Properties.Creater_id.columnName + ", "+
                Properties.Cust_rank.columnName + ", "+
                Properties.State.columnName + ", "+
                Properties.Created_at.columnName + ", "+
                Properties.Updated_at.columnName +
                " ) VALUES (?,?,?,?,?,?,?)";
        return bulkInsertString;
    }
    /**
     * The content provider URI for this table is the base provider URI with the table name
     * appended.
     */
    public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI+"/"+TABLENAME);

    public static void createTable(SQLiteDatabase db, boolean ifNotExists){
        // _id defaults to 0 when an insert leaves it out. Both timestamp columns are NOT NULL, so
        // a row must supply them or take the column default.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'" + Properties.Notice.columnName + "' TEXT," + // 1: notice
                "'" + Properties.Creater_id.columnName + "' INTEGER," + // 2: creater_id
                "'" + Properties.Cust_rank.columnName + "' INTEGER," + // 3: cust_rank
                "'" + Properties.State.columnName + "' INTEGER," + // 4: state
                "'" + Properties.Created_at.columnName + "' INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP," + // 5: created_at
                "'" + Properties.Updated_at.columnName + "' INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP" + // 6: updated_at
                ");");
    }


    /**
     * Binds one row's values to a statement compiled from getBulkInsertString, in the same column
     * order. Every value except notice is unboxed, so a missing key makes getAsLong or
     * getAsInteger return null and the bind throws NullPointerException.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values){
        int i=1;
        statement.bindLong(i++, values.getAsLong(Properties.Id.columnName));

        String notice = values.getAsString(Properties.Notice.columnName);
        // A null notice is stored as an empty string here, whereas bindValues leaves it SQL NULL.
        statement.bindString(i++, notice==null? "" : notice);

        statement.bindLong(i++, values.getAsLong(Properties.Creater_id.columnName));
        statement.bindLong(i++, values.getAsLong(Properties.Cust_rank.columnName));
        statement.bindLong(i++,values.getAsInteger(Properties.State.columnName));
        statement.bindLong(i++, values.getAsLong(Properties.Created_at.columnName));
        statement.bindLong(i++, values.getAsLong(Properties.Updated_at.columnName));
    }


    static public void deleteTableData(ContentResolver ContentResolver){
        // No selection or arguments are passed, so the provider receives an unfiltered delete for
        // this table's URI.
        ContentResolver.delete(CONTENT_URI, null, null);
    }
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Ordinals 0 to 6 are the column positions that readEntity uses as cursor offsets. Each
     * ordinal plus one is the bind index in bindValues and in the bulk statement.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Notice= new Property(1, String.class, "notice", false, "NOTICE");
        public final static Property Creater_id= new Property(2, Long.class, "creater_id", false, "CREATER_ID");
        public final static Property Cust_rank= new Property(3, Long.class, "cust_rank", false, "CUST_RANK");
        public final static Property State= new Property(4,Integer.class, "state", false, "STATE");
        public final static Property Created_at= new Property(5, Date.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at= new Property(6, Date.class, "updated_at", false, "UPDATED_AT");

    }


    public NoticeDao(DaoConfig config) {
        super(config);
    }

    public NoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);

        // Queries the whole table only to learn the column indices. The table must already exist
        // when a DAO is built with a session, and the cursor is closed right after the lookups.
        Cursor cursor = daoSession.getDatabase().query(TABLENAME, null, null, null, null, null, null);
        IdColumnIndex = cursor.getColumnIndex(Properties.Id.columnName);
        NoticeColumnIndex = cursor.getColumnIndex(Properties.Notice.columnName);
        Creater_idColumnIndex = cursor.getColumnIndex(Properties.Creater_id.columnName);
        Cust_rankColumnIndex = cursor.getColumnIndex(Properties.Cust_rank.columnName);
        StateColumnIndex = cursor.getColumnIndex(Properties.State.columnName);
        Created_atColumnIndex = cursor.getColumnIndex(Properties.Created_at.columnName);
        Updated_atColumnIndex = cursor.getColumnIndex(Properties.Updated_at.columnName);
        cursor.close();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Notice entity) {
        // Clearing first matters because null fields below are left unbound. Without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());

        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(2, notice);
        }

        Long creater_id = entity.getCreater_id();
        if (creater_id != null) {
            stmt.bindLong(3, creater_id);
        }

        Long cust_rank = entity.getCust_rank();
        if (cust_rank != null) {
            stmt.bindLong(4, cust_rank);
        }

        Integer state = entity.getState();
        if ( state != null){
            stmt.bindLong(5, state);
        }

        // Dates are stored as epoch milliseconds. Both timestamps must be non-null, or getTime
        // throws here.
        stmt.bindLong(6, entity.getCreated_at().getTime());
        stmt.bindLong(7, entity.getUpdated_at().getTime());
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in the cursor, and they must follow
        // Properties ordinal order from there. For example, with offset 2, state is read from
        // column 6 and updated_at from column 8.
        Notice entity = new Notice( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // notice
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // creater_id
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // cust_rank
                cursor.isNull(offset + 4) ?  null: cursor.getInt(offset + 4), // state
                new Date(cursor.getLong(offset + 5)), // created_at
                new Date(cursor.getLong(offset + 6)) // updated_at
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setNotice(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreater_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCust_rank(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ?  null: cursor.getInt(offset + 4));
        entity.setCreated_at(new Date(cursor.getLong(offset + 5)));
        entity.setUpdated_at(new Date(cursor.getLong(offset + 6)));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }


    @Override
    protected Long updateKeyAfterInsert(Notice entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's row id is the _id itself. It is written back
        // into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }


    @Override
    public Long getKey(Notice entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }



}
