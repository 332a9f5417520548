/*
 * Maps OfferingCategory entities to the OFFERING_CATEGORY table for greenDAO and for a content
 * provider. The greenDAO overrides bind an entity's four fields to statement slots 1 to 4. They
 * read the fields back from cursor positions offset to offset+3, in the same order as the columns
 * in createTable and the Properties ordinals. A separate static path builds an INSERT OR REPLACE
 * statement and binds ContentValues into it for bulk inserts. The constructor that takes a session
 * fills the shared static column indices, so the table must exist before that constructor runs.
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

public class OfferingCategoryDao extends AbstractDao<OfferingCategory, Long> {

    public static final String TABLENAME = "OFFERING_CATEGORY";

    /**
     * Session handed to each attached entity; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;


    /**
     * Properties of entity OfferingCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (first argument) is the column's position in createTable and its offset in
         * readEntity; true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Tag = new Property(2, String.class, "tag", false, "TAG");
        public final static Property Img_url = new Property(3, String.class, "img_url", false, "IMG_URL");
    }


    /**
     * Leaves daoSession null and the static column indices untouched.
     */
    public OfferingCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public OfferingCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
        // The whole table is queried only to learn its column layout from the cursor.
        Cursor c = daoSession.getDatabase().query(TABLENAME, null, null, null, null, null, null);


        // getColumnIndex returns -1 for an absent column; these indices are static, so every
        // instance built later overwrites the same values.
        IdColumnIndex = c.getColumnIndex(Properties.Id.columnName);


        NameColumnIndex = c.getColumnIndex(Properties.Name.columnName);


        TagColumnIndex = c.getColumnIndex(Properties.Tag.columnName);


        Img_urlColumnIndex = c.getColumnIndex(Properties.Img_url.columnName);

        c.close();

    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS
        // 'OFFERING_CATEGORY' (", otherwise the plain form fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'OFFERING_CATEGORY' (" + //
                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'NAME' TEXT NOT NULL DEFAULT ''," + // 1: name
                "'TAG' TEXT NOT NULL DEFAULT ''," + // 2: tag
                "'IMG_URL' TEXT NOT NULL DEFAULT '');"); // 3: img_url

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OFFERING_CATEGORY'";
        db.execSQL(sql);
    }
    
    /* ContentProvider UriMatcher ids */
    public static final int OFFERING_CATEGORY_DIR = 0;

    /**
     * Matcher codes 0 and 1 here; OfferingDao uses 2 and 3, so the two tables get distinct codes.
     */
    public static final int OFFERING_CATEGORY_ID = 1;

    /**
     * Table URI formed by appending "/OFFERING_CATEGORY" to the provider's base URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI + "/" + TABLENAME);
    
    public static String getBulkInsertString() {
        StringBuilder sb= new StringBuilder();
        // OR REPLACE makes a row whose _id already exists overwrite the old row instead of failing
        // the insert.
        sb.append("INSERT OR REPLACE INTO " + TABLENAME + " ( ");
        sb.append(Properties.Id.columnName + ", ");
        sb.append(Properties.Name.columnName + ", ");
        sb.append(Properties.Tag.columnName + ", ");
        sb.append(Properties.Img_url.columnName + " ");
        // The four placeholders follow the column order above, which bindValuesInBulkInsert binds
        // in the same order.
        sb.append(") VALUES (?,?,?,?)");
        return sb.toString();
    }

    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // SQLiteStatement slots are 1-based; index ends at 5 after the four binds.
        int index = 1;


                // The id is unboxed from a Long, so ContentValues without an id key throw
                // NullPointerException.
                stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));
 
 
        String tmpName = values.getAsString(Properties.Name.columnName);
        // A missing or null value is stored as an empty string, matching the NOT NULL DEFAULT ''
        // column; the same holds for tag and img_url below.
        stmt.bindString(index++, (tmpName != null) ? tmpName : "");
 
 
        String tmpTag = values.getAsString(Properties.Tag.columnName);
        stmt.bindString(index++, (tmpTag != null) ? tmpTag : "");
 
 
        String tmpImg_url = values.getAsString(Properties.Img_url.columnName);
        stmt.bindString(index++, (tmpImg_url != null) ? tmpImg_url : "");

    }

    public static void deleteTableData(ContentResolver cr) {
        // Passes no selection, asking the provider to delete all rows under CONTENT_URI.
        cr.delete(OfferingCategoryDao.CONTENT_URI, null, null);
    }


    @Override
    protected void bindValues(SQLiteStatement stmt, OfferingCategory entity) {
        // Clears values left from an earlier use of the same statement before binding slots 1 to
        // 4.
        stmt.clearBindings();


        stmt.bindLong(1, entity.getId());
 
 
        // Android's bindString rejects null, so here a null name throws instead of becoming an
        // empty string as in the bulk path.
        stmt.bindString(2, entity.getName());
 
 
        stmt.bindString(3, entity.getTag());
 
 
        stmt.bindString(4, entity.getImg_url());

    }



    @Override
    protected void attachEntity(OfferingCategory entity) {
        super.attachEntity(entity);
        // Gives every entity this DAO attaches the session stored by the two-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(OfferingCategory entity) {
        if(entity != null) {
            // getId returns a primitive long boxed into the key; only a null entity yields a null
            // key.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    public static int IdColumnIndex;

    public static int NameColumnIndex;

    public static int TagColumnIndex;

    public static int Img_urlColumnIndex;


    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the four columns starting at offset.
        return cursor.getLong(offset + 0);
    }    
    
    @Override
    public void readEntity(Cursor cursor, OfferingCategory entity, int offset) {

        // Refills an existing entity in place, reading the same offsets as the readEntity that
        // constructs a new one.
        entity.setId(cursor.getLong(offset + 0));


        entity.setName(cursor.getString(offset + 1));


        entity.setTag(cursor.getString(offset + 2));


        entity.setImg_url(cursor.getString(offset + 3));

    }
    
    @Override
    protected Long updateKeyAfterInsert(OfferingCategory entity, long rowId) {

        // For an INTEGER PRIMARY KEY column the SQLite rowid is the _id value, so the entity's id
        // becomes the new row's key.
        entity.setId(rowId);

        return rowId;


    }

    @Override
    public OfferingCategory readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so the entity can also be read from a joined row
        // where it does not start at column 0.
        OfferingCategory entity = new OfferingCategory( //
 
            cursor.getLong(offset + 0), // id
 
            cursor.getString(offset + 1), // name
 
            cursor.getString(offset + 2), // tag
 
            cursor.getString(offset + 3) // img_url

        );
        return entity;
    }

    

}
