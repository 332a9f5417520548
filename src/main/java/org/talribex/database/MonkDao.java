/*
 * Maps Monk entities to the MONK SQLite table through greenDAO's AbstractDao. It also offers
 * static helpers for table creation and removal, content-provider deletion and a prepared bulk
 * insert. Properties fixes each column's ordinal and name, and createTable, bindValues and
 * readEntity all follow that same order, so a column change must be made in all of them together.
 * The session constructor caches each column's cursor position in static fields that every
 * instance shares. The bulk insert pair, getBulkInsertString followed by bindValuesInBulkInsert,
 * keeps an existing row's favourite flag when that row is replaced.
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

public class MonkDao extends AbstractDao<Monk, Long> {

    public static final String TABLENAME = "MONK";
    /**
     * The provider's base URI plus "/MONK"; deleteTableData deletes through it.
     */
    public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI + "/" + TABLENAME);

    public static final int MONK_DIR = 12;
    public static final int MONK_ID = 13;

    /**
     * Only the two-argument constructor fills these, from getColumnIndex. A column missing from
     * the table gives -1, and they stay 0 if only the config-only constructor has run. Because
     * they are static, the most recently built session's values apply to all instances.
     */
    public static int IdColumnIndex;
    public static int NameColumnIndex;
    public static int IntroduceColumnIndex;
    public static int Avatar_urlColumnIndex;
    public static int Photo_urlColumnIndex;
    public static int Is_favouredColumnIndex;
    public static int Monk_type_labelColumnIndex;

    /**
     * Binds one ContentValues row to the statement from getBulkInsertString, in its placeholder
     * order: id, four text columns, the id again for the favourite subquery, then the type label.
     * The id must be present, because getAsLong returns null for a missing key and unboxing that
     * null throws. A missing text value is bound as "" to satisfy the NOT NULL columns, and any
     * is_favoured value in cv is never read.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues cv) {
        int bindIndex = 1;
        stmt.bindLong(bindIndex++, cv.getAsLong(Properties.Id.columnName));

        String s = null;
        s = cv.getAsString(Properties.Name.columnName);
        stmt.bindString(bindIndex++, s != null ? s : "");

        s = cv.getAsString(Properties.Introduce.columnName);
        stmt.bindString(bindIndex++, s != null ? s : "");

        s = cv.getAsString(Properties.Avatar_url.columnName);
        stmt.bindString(bindIndex++, s != null ? s : "");

        s = cv.getAsString(Properties.Photo_url.columnName);
        stmt.bindString(bindIndex++, s != null ? s : "");

        // The sixth placeholder is the _ID inside the IS_FAVOURED subquery, so it takes the row
        // id, not a flag.
        stmt.bindLong(bindIndex++, cv.getAsLong(Properties.Id.columnName));
        s = cv.getAsString(Properties.Monk_type_label.columnName);
        stmt.bindString(bindIndex++, s != null ? s : "");
    }

    /**
     * Builds INSERT OR REPLACE INTO MONK with all seven columns, where IS_FAVOURED is read from
     * the existing row instead of being bound. Replacing id 7 while that row is favoured therefore
     * keeps IS_FAVOURED at 1.
     */
    public static String getBulkInsertString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("INSERT OR REPLACE INTO ");
        stringBuilder.append(TABLENAME);
        stringBuilder.append(" ( ");
        stringBuilder.append(Properties.Id.columnName);
        stringBuilder.append(", ");
        stringBuilder.append(Properties.Name.columnName);
        stringBuilder.append(", ");

        stringBuilder.append(Properties.Introduce.columnName);
        stringBuilder.append(", ");
        stringBuilder.append(Properties.Avatar_url.columnName);
        stringBuilder.append(", ");

        stringBuilder.append(Properties.Photo_url.columnName);
        stringBuilder.append(", ");
        stringBuilder.append(Properties.Is_favoured.columnName);
        stringBuilder.append(", ");

        stringBuilder.append(Properties.Monk_type_label.columnName);

        stringBuilder.append(" ) ");

        stringBuilder.append("VALUES (?,?,?,?,?");

        // For an id not yet in the table the subquery yields NULL. Under OR REPLACE, SQLite
        // substitutes the column default 0 for a NULL in a NOT NULL column, so new rows start
        // unfavoured.
        stringBuilder.append(",(SELECT IS_FAVOURED FROM MONK WHERE _ID = ?)");

        stringBuilder.append(",?)");

        return stringBuilder.toString();
    }

    /**
     * Properties of entity Monk.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the cursor ordinal that readEntity walks, and bindValues uses
         * ordinal + 1 as its bind index. The last argument is the SQL column name used in every
         * query string here.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Introduce = new Property(2, String.class, "introduce", false, "INTRODUCE");
        public final static Property Avatar_url = new Property(3, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Photo_url = new Property(4, String.class, "photo_url", false, "PHOTO_URL");
        public final static Property Is_favoured = new Property(5, boolean.class, "is_favoured", false, "IS_FAVOURED");
        public final static Property Monk_type_label = new Property(6, String.class, "monk_type_label", false, "MONK_TYPE_LABEL");
    }

    private DaoSession daoSession;

    public MonkDao(DaoConfig config) {
        super(config);
    }

    /**
     * Opens a cursor over the whole MONK table only to learn its column layout, then closes it.
     * The table must already exist, or the query throws.
     */
    public MonkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;

        /** Init column indices */
        SQLiteDatabase sqld = daoSession.getDatabase();
        Cursor c = sqld.query(TABLENAME, null, null,null,null,null,null);

        IdColumnIndex = c.getColumnIndex(Properties.Id.columnName);
        NameColumnIndex = c.getColumnIndex(Properties.Name.columnName);
        IntroduceColumnIndex = c.getColumnIndex(Properties.Introduce.columnName);
        Avatar_urlColumnIndex = c.getColumnIndex(Properties.Avatar_url.columnName);
        Photo_urlColumnIndex = c.getColumnIndex(Properties.Photo_url.columnName);
        Is_favouredColumnIndex = c.getColumnIndex(Properties.Is_favoured.columnName);
        Monk_type_labelColumnIndex = c.getColumnIndex(Properties.Monk_type_label.columnName);
        c.close();
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creation is a no-op when MONK already exists. With it false,
        // execSQL throws on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MONK' (" + //
                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'NAME' TEXT NOT NULL DEFAULT ''," + // 1: name
                "'INTRODUCE' TEXT NOT NULL DEFAULT ''," + // 2: introduce
                "'AVATAR_URL' TEXT NOT NULL DEFAULT ''," + // 3: avatar_url
                "'PHOTO_URL' TEXT NOT NULL DEFAULT ''," + // 4: photo_url
                "'IS_FAVOURED' INTEGER NOT NULL DEFAULT 0," + // 5: is_favoured
                "'MONK_TYPE_LABEL' TEXT NOT NULL DEFAULT ''" + // 6: monk_type_label
                ");");

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping an absent table throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MONK'";
        db.execSQL(sql);
    }

    /**
     * delete all data from table
     */
    public static void deleteTableData(ContentResolver db) {
        // Goes through the ContentResolver, so the rows are deleted by whatever provider serves
        // CONTENT_URI. The null selection matches every row.
        db.delete(CONTENT_URI, null, null);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Monk entity) {
        // Clearing first ensures no value from a previous entity stays bound when the statement is
        // reused. Android's bindString rejects null, so the name, introduce, both URLs and the
        // type label must all be non-null.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getIntroduce());
        stmt.bindString(4, entity.getAvatar_url());
        stmt.bindString(5, entity.getPhoto_url());
        // The boolean is stored as 1 or 0 to fit the INTEGER column; readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(6, entity.getIs_favoured() ? 1l: 0l);
        stmt.bindString(7, entity.getMonk_type_label());
    }

    @Override
    protected void attachEntity(Monk entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session field, which is null when the config-only
        // constructor built the DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Monk entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public Monk readEntity(Cursor cursor, int offset) {
        // arrIdx steps through ordinals 0 to 6 from offset, so the Monk columns may start at any
        // position in a wider cursor row.
        int arrIdx = 0;
        Monk entity = new Monk( //
            cursor.getLong(offset + arrIdx++), // id
            cursor.getString(offset + arrIdx++), // name
            cursor.getString(offset + arrIdx++), // introduce
            cursor.getString(offset + arrIdx++), // avatar_url
            cursor.getString(offset + arrIdx++), // photo_url
            cursor.getShort(offset + arrIdx++) != 0, // is_favoured
            cursor.getString(offset + arrIdx++) // monk_type_label
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Monk entity, int offset) {
        int arrIdx = 0;
        entity.setId(cursor.getLong(offset + arrIdx++));
        entity.setName(cursor.getString(offset + arrIdx++));
        entity.setIntroduce(cursor.getString(offset + arrIdx++));
        entity.setAvatar_url(cursor.getString(offset + arrIdx++));
        entity.setPhoto_url(cursor.getString(offset + arrIdx++));
        entity.setIs_favoured(cursor.getShort(offset + arrIdx++) != 0);
        entity.setMonk_type_label(cursor.getString(offset + arrIdx++));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Id is ordinal 0, so the key is the column at offset itself.
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Monk entity, long rowId) {
        // Writes the SQLite row id back to the entity, because an INTEGER PRIMARY KEY column such
        // as _id is the row id.
        entity.setId(rowId);
        return rowId;
    }
    

}
