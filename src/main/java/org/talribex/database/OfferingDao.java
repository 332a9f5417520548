/*
 * Maps Offering entities to the OFFERING table, each optionally tied to an OfferingCategory
 * through GOOD_TYPE_ID. Binding, reading and bulk-insert code keep one column order, the
 * Properties ordinals 0 to 8, with the boolean stored as 0 or 1 and the date as epoch
 * milliseconds. Deep loads build a cached SELECT that joins OFFERING_CATEGORY and read the
 * Offering columns first, then the category columns after them. A category is attached when one is
 * read. Two list queries return the offerings of one category by GOOD_TYPE_ID and those linked to
 * a Buddha id through the BUDDHA_OFFERING table.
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
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfferingDao extends AbstractDao<Offering, Long> {

    public static final String TABLENAME = "OFFERING";

    /**
     * Used to attach entities and to reach the OfferingCategoryDao for the deep select; it is null
     * after the one-argument constructor, so deep loads need the two-argument one.
     */
    private DaoSession daoSession;


    /**
     * Properties of entity Offering.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (first argument) is the column's position in createTable and its offset in
         * readEntity; true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Introduce = new Property(2, String.class, "introduce", false, "INTRODUCE");
        public final static Property Img_url = new Property(3, String.class, "img_url", false, "IMG_URL");
        public final static Property Price_type = new Property(4, long.class, "price_type", false, "PRICE_TYPE");
        public final static Property Price = new Property(5, int.class, "price", false, "PRICE");
        /**
         * Stored in an INTEGER column as 1 or 0 and read back as true for any nonzero value.
         */
        public final static Property Is_paid = new Property(6, boolean.class, "is_paid", false, "IS_PAID");
        /**
         * Stored as epoch milliseconds from Date.getTime.
         */
        public final static Property Updated_at = new Property(7, Date.class, "updated_at", false, "UPDATED_AT");
        /**
         * Compared with OFFERING_CATEGORY._id in the deep-select join.
         */
        public final static Property Good_type_id = new Property(8, long.class, "good_type_id", false, "GOOD_TYPE_ID");
    }


    public OfferingDao(DaoConfig config) {
        super(config);
    }
    
    public OfferingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
        // The whole table is queried only to learn its column layout from the cursor.
        Cursor c = daoSession.getDatabase().query(TABLENAME, null, null, null, null, null, null);


        // getColumnIndex returns -1 for an absent column; the indices are static, so each newly
        // built instance overwrites the same values.
        IdColumnIndex = c.getColumnIndex(Properties.Id.columnName);


        NameColumnIndex = c.getColumnIndex(Properties.Name.columnName);


        IntroduceColumnIndex = c.getColumnIndex(Properties.Introduce.columnName);


        Img_urlColumnIndex = c.getColumnIndex(Properties.Img_url.columnName);


        Price_typeColumnIndex = c.getColumnIndex(Properties.Price_type.columnName);


        PriceColumnIndex = c.getColumnIndex(Properties.Price.columnName);


        Is_paidColumnIndex = c.getColumnIndex(Properties.Is_paid.columnName);


        Updated_atColumnIndex = c.getColumnIndex(Properties.Updated_at.columnName);


        Good_type_idColumnIndex = c.getColumnIndex(Properties.Good_type_id.columnName);

        c.close();

    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the plain CREATE TABLE fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'OFFERING' (" + //
                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'NAME' TEXT NOT NULL DEFAULT ''," + // 1: name
                "'INTRODUCE' TEXT NOT NULL DEFAULT ''," + // 2: introduce
                "'IMG_URL' TEXT NOT NULL DEFAULT ''," + // 3: img_url
                "'PRICE_TYPE' INTEGER NOT NULL DEFAULT 0," + // 4: price_type
                "'PRICE' INTEGER NOT NULL DEFAULT 0," + // 5: price
                "'IS_PAID' INTEGER NOT NULL DEFAULT 0," + // 6: is_paid
                "'UPDATED_AT' INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP," + // 7: updated_at
                "'GOOD_TYPE_ID' INTEGER NOT NULL DEFAULT 0);"); // 8: good_type_id

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OFFERING'";
        db.execSQL(sql);
    }
    
    /* ContentProvider UriMatcher ids */
    public static final int OFFERING_DIR = 2;

    /**
     * Matcher codes 2 and 3 follow the 0 and 1 used by OfferingCategoryDao.
     */
    public static final int OFFERING_ID = 3;

    public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI + "/" + TABLENAME);
    
    public static String getBulkInsertString() {
        StringBuilder sb= new StringBuilder();
        // OR REPLACE makes a row whose _id already exists overwrite the old row.
        sb.append("INSERT OR REPLACE INTO " + TABLENAME + " ( ");
        sb.append(Properties.Id.columnName + ", ");
        sb.append(Properties.Name.columnName + ", ");
        sb.append(Properties.Introduce.columnName + ", ");
        sb.append(Properties.Img_url.columnName + ", ");
        sb.append(Properties.Price_type.columnName + ", ");
        sb.append(Properties.Price.columnName + ", ");
        sb.append(Properties.Is_paid.columnName + ", ");
        sb.append(Properties.Updated_at.columnName + ", ");
        sb.append(Properties.Good_type_id.columnName + " ");
        // Nine placeholders, bound by bindValuesInBulkInsert in the same column order.
        sb.append(") VALUES (?,?,?,?,?,?,?,?,?)");
        return sb.toString();
    }

    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // SQLiteStatement slots are 1-based; index reaches 10 after the nine binds.
        int index = 1;


                stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));
 
 
        String tmpName = values.getAsString(Properties.Name.columnName);
        // A missing or null string is stored as an empty string, matching the NOT NULL DEFAULT ''
        // columns.
        stmt.bindString(index++, (tmpName != null) ? tmpName : "");
 
 
        String tmpIntroduce = values.getAsString(Properties.Introduce.columnName);
        stmt.bindString(index++, (tmpIntroduce != null) ? tmpIntroduce : "");
 
 
        String tmpImg_url = values.getAsString(Properties.Img_url.columnName);
        stmt.bindString(index++, (tmpImg_url != null) ? tmpImg_url : "");
 
 
        // Each numeric and boolean value from here on is unboxed, so a missing key throws
        // NullPointerException, unlike the strings above that fall back to an empty string.
        stmt.bindLong(index++, values.getAsLong(Properties.Price_type.columnName));
 
 
        // Price is read as an Integer and widened to long for bindLong.
        stmt.bindLong(index++, values.getAsInteger(Properties.Price.columnName));
 
 

                // true binds 1 and false binds 0.
                stmt.bindLong(index++, values.getAsBoolean(Properties.Is_paid.columnName) ? 1l: 0l);
 
 
                // The value must already be epoch milliseconds in the ContentValues; it is bound
                // as it is.
                stmt.bindLong(index++, values.getAsLong(Properties.Updated_at.columnName));
 
 
                stmt.bindLong(index++, values.getAsLong(Properties.Good_type_id.columnName));

    }

    public static void deleteTableData(ContentResolver cr) {
        cr.delete(OfferingDao.CONTENT_URI, null, null);
    }


    @Override
    protected void bindValues(SQLiteStatement stmt, Offering entity) {
        // Clears values left from an earlier use of the same statement before binding slots 1 to
        // 9.
        stmt.clearBindings();


        stmt.bindLong(1, entity.getId());
 
 
        // Android's bindString rejects null, so a null name, introduce or img_url throws here.
        stmt.bindString(2, entity.getName());
 
 
        stmt.bindString(3, entity.getIntroduce());
 
 
        stmt.bindString(4, entity.getImg_url());
 
 
        stmt.bindLong(5, entity.getPrice_type());
 
 
        stmt.bindLong(6, entity.getPrice());
 
 

                // true binds 1 and false binds 0, the form readEntity turns back into a boolean.
                stmt.bindLong(7, entity.getIs_paid() ? 1l: 0l);
 
 
                // A null updated_at throws here, as getTime is called on it.
                stmt.bindLong(8, entity.getUpdated_at().getTime());
 
 
                stmt.bindLong(9, entity.getGood_type_id());

    }



    @Override
    protected void attachEntity(Offering entity) {
        super.attachEntity(entity);
        // Gives every attached entity the session stored by the two-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Offering entity) {
        if(entity != null) {
            // Only a null entity yields a null key; getId returns a primitive long.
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

    public static int IntroduceColumnIndex;

    public static int Img_urlColumnIndex;

    public static int Price_typeColumnIndex;

    public static int PriceColumnIndex;

    public static int Is_paidColumnIndex;

    public static int Updated_atColumnIndex;

    public static int Good_type_idColumnIndex;


    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the nine columns starting at offset.
        return cursor.getLong(offset + 0);
    }    
    
    @Override
    public void readEntity(Cursor cursor, Offering entity, int offset) {

        entity.setId(cursor.getLong(offset + 0));


        entity.setName(cursor.getString(offset + 1));


        entity.setIntroduce(cursor.getString(offset + 2));


        entity.setImg_url(cursor.getString(offset + 3));


        entity.setPrice_type(cursor.getLong(offset + 4));


        entity.setPrice(cursor.getInt(offset + 5));


        // Any nonzero stored value reads as true.
        entity.setIs_paid(cursor.getShort(offset + 6) != 0);


        // The stored epoch milliseconds become a Date again.
        entity.setUpdated_at(new java.util.Date(cursor.getLong(offset + 7)));


        entity.setGood_type_id(cursor.getLong(offset + 8));

    }
    
    @Override
    protected Long updateKeyAfterInsert(Offering entity, long rowId) {

        // For an INTEGER PRIMARY KEY column the SQLite rowid is the _id value.
        entity.setId(rowId);

        return rowId;


    }

    @Override
    public Offering readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so the entity can also be read from a joined row
        // where it does not start at column 0.
        Offering entity = new Offering( //
 
            cursor.getLong(offset + 0), // id
 
            cursor.getString(offset + 1), // name
 
            cursor.getString(offset + 2), // introduce
 
            cursor.getString(offset + 3), // img_url
 
            cursor.getLong(offset + 4), // price_type
 
            cursor.getInt(offset + 5), // price
 

            cursor.getShort(offset + 6) != 0, // is_paid
 
            new java.util.Date(cursor.getLong(offset + 7)), // updated_at
 
            cursor.getLong(offset + 8) // good_type_id

        );
        return entity;
    }

    
    /** Query for elements of Offering. */
    protected String getSelectDeep() {


        // Built once and cached in selectDeep; later calls return the same string.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Offering columns come first under alias T, then category columns under T0, so with 9
            // Offering columns the category's four columns sit at positions 9 to 12.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOfferingCategoryDao().getAllColumns());
            builder.append(" FROM " + TABLENAME + " T");
            // LEFT JOIN keeps offerings whose GOOD_TYPE_ID matches no category.
            builder.append(" LEFT JOIN OFFERING_CATEGORY T0 ON T.'GOOD_TYPE_ID'=T0.'_id'");

            // The trailing space lets callers append "WHERE" or a raw clause directly.
            builder.append(' ');
            selectDeep = builder.toString();


        }
        return selectDeep;
    }
        
    protected Offering loadCurrentDeep(Cursor cursor, boolean lock) {
        // The lock flag is passed on from the caller.
        Offering entity = loadCurrent(cursor, 0, lock);

        // Offering's column count, 9, is where the category columns begin in the joined row.
        int offset = getAllColumns().length;


        OfferingCategory offeringCategory =  loadCurrentOther(daoSession.getOfferingCategoryDao(), cursor, offset);
        // The category is left unset when the other DAO yields nothing for this row.
        if (offeringCategory != null) {
            entity.setOfferingCategory(offeringCategory);
        }


        return entity;    
    }

    public Offering loadDeep(Long key) {
        // Requires exactly one primary-key column before building the single-key WHERE.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality with a ? placeholder on T's key column, bound below to
        // key.toString().
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row means no offering with that key, so null is returned.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed whether the load returns or throws.
            cursor.close();
        }
    }
    
    /** Reads all available elements from the given cursor deeply. */
    public List<Offering> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Offering> list = new ArrayList<Offering>(count);
        
        // An empty cursor returns the empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            // Locks the scope once for the whole loop and reserves room for count entities.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // false because the identity scope is already locked above.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Offering> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor after loading, even when loading throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Offering> queryDeep(String where, String... selectionArg) {
        // where is appended right after the select's trailing space and may refer to the aliases T
        // and T0, e.g. "WHERE T.'PRICE' > ?" with one argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }


    /** Internal query for the offerings of an OfferingCategory. */
    public List<Offering> _queryOfferingCategory_OfferingList(long good_type_id) {
        // Builds the query once, under a lock on this DAO so concurrent callers do not build it
        // twice.
        synchronized (this) {
            if (offeringCategory_OfferingListQuery == null) {
                QueryBuilder<Offering> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder; each call fills it with setParameter.
                queryBuilder.where(Properties.Good_type_id.eq(null));
                offeringCategory_OfferingListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not affect other threads.
        Query<Offering> query = offeringCategory_OfferingListQuery.forCurrentThread();
        // Parameter 0 is the single GOOD_TYPE_ID placeholder.
        query.setParameter(0, good_type_id);
        return query.list();
    }

    private String selectDeep;
    
    private Query<Offering> offeringCategory_OfferingListQuery;


    /** Internal query for the offerings linked to a Buddha through BUDDHA_OFFERING. */
    public List<Offering> _queryBuddha_offeringList(long buddhaId) {
        // The Buddha id is bound as a string to the single ? in the clause.
        return queryRaw(BUDDHA_OFFERING_LIST_QUERY_SQL, String.valueOf(buddhaId));
    }

    /**
     * Joins BUDDHA_OFFERING as S where S's offering column equals T's _id and S's Buddha column
     * equals the bound id; both column names come from buddhaOfferingDao.Properties.
     */
    private final static String BUDDHA_OFFERING_LIST_QUERY_SQL = "INNER JOIN BUDDHA_OFFERING S ON T." + Properties.Id.columnName + " = S." + buddhaOfferingDao.Properties.OFFERING_id.columnName + " AND S." + buddhaOfferingDao.Properties.BUDDHA_id.columnName + "= ?" ;
    private Query<Offering> buddha_OfferingListQuery;

    

}
