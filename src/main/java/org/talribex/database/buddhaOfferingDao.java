/*
 * Maps rows of the BUDDHA_OFFERING link table, each pairing a Buddha id with an Offering id, to
 * buddhaOffering entities through greenDAO's AbstractDao. Static helpers create and drop the
 * table, build and bind a bulk INSERT OR REPLACE statement, and delete all rows through a
 * ContentResolver at CONTENT_URI. The session constructor also reads the column positions once and
 * stores them in static fields shared by every instance. Deep loading joins the Buddha and
 * Offering tables in one query and reads each entity from consecutive column ranges of the same
 * cursor, so the join's column order must match the offsets used when reading.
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
import java.util.List;

/**
 * DAO for table "BUDDHA_OFFERING".
 */
public class buddhaOfferingDao extends AbstractDao<buddhaOffering, Long> {

    public static final String TABLENAME = "BUDDHA_OFFERING";

    /**
     * Properties of entity buddhaOffering.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the column order in createTable and the cursor offsets in
         * readEntity; bindValues uses the same order shifted by one for SQLite's 1-based
         * parameters.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BUDDHA_id = new Property(1, Long.class, "BUDDHA_id", false, "BUDDHA_ID");
        public final static Property OFFERING_id = new Property(2, Long.class, "OFFERING_id", false, "OFFERING_ID");
    }

    /**
     * Stays null with the one-argument constructor, so getSelectDeep and loadCurrentDeep need an
     * instance built with the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Each query is built once per DAO under synchronized(this) and then shared, with every call
     * working on a per-thread copy.
     */
    private Query<buddhaOffering> buddha_BuddhaOfferingListQuery;
    private Query<buddhaOffering> offering_BuddhaOfferingListQuery;

    public buddhaOfferingDao(DaoConfig config) {
        super(config);
    }

    public buddhaOfferingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
        // Get the index of columns
        Cursor cursor = daoSession.getDatabase().query(TABLENAME, null,null, null, null, null, null);
        IdColumnIndex      = cursor.getColumnIndex(buddhaOfferingDao.Properties.Id.columnName);
        BUDDHA_idColumnIndex = cursor.getColumnIndex(buddhaOfferingDao.Properties.BUDDHA_id.columnName);
        OFFERING_idColumnIndex = cursor.getColumnIndex(buddhaOfferingDao.Properties.OFFERING_id.columnName);
        cursor.close();
    }

    // Index of columns
    public static int IdColumnIndex ;
    public static int BUDDHA_idColumnIndex;
    public static int OFFERING_idColumnIndex;

    // Table uri
    public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI + "/" + TABLENAME);

    public static final int BUDDHA_OFFERING_DIR   = 6;
    public static final int BUDDHA_OFFERING_ID    = 7;

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it unbound or
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'BUDDHA_ID' INTEGER," + // 1: BUDDHA_id
                "'OFFERING_ID' INTEGER);"); // 2: OFFERING_id
    }

    // Insert statement used for bulk inserts
    public static String getBulkInsertString() {
        // Omits _id, so SQLite assigns a fresh rowid to each row; the two placeholders take
        // BUDDHA_ID then OFFERING_ID, the order bindValuesInBulkInsert binds them in.
        return "INSERT OR REPLACE INTO " + TABLENAME + " ( " +
                Properties.BUDDHA_id.columnName + ", " +
                Properties.OFFERING_id.columnName +
                " ) VALUES (?,?)";
    }

    // Binds the values of one row to the bulk insert statement
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // SQLiteStatement parameters are 1-based, and the post-increment binds BUDDHA_ID at 1 and
        // OFFERING_ID at 2.
        int index = 1;

        // getAsLong returns null for a missing or unconvertible value, and unboxing that null into
        // bindLong throws NullPointerException.
        stmt.bindLong(index++,values.getAsLong(Properties.BUDDHA_id.columnName));
        stmt.bindLong(index++,values.getAsLong(Properties.OFFERING_id.columnName));
    }

    public static void deleteTableData(ContentResolver resolver) {
        // A null selection with null arguments selects every row for deletion by the provider
        // behind CONTENT_URI.
        resolver.delete(CONTENT_URI, null, null);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, buddhaOffering entity) {
        // The statement is reused between entities and null fields are skipped below, so without
        // clearing, a null field would keep the previous entity's value; once cleared, an unbound
        // parameter is NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving a null id unbound lets SQLite assign one on insert, which updateKeyAfterInsert
        // then writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long BUDDHA_id = entity.getBUDDHA_id();
        if (BUDDHA_id != null) {
            stmt.bindLong(2, BUDDHA_id);
        }

        Long OFFERING_id = entity.getOFFERING_id();
        if (OFFERING_id != null) {
            stmt.bindLong(3, OFFERING_id);
        }
    }

    @Override
    protected void attachEntity(buddhaOffering entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset+0; checking isNull first keeps a NULL _id as null, which getLong
        // alone cannot signal.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public buddhaOffering readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader parse a joined row where this table's three columns
        // start at offset; loadCurrentDeep reads them at 0.
        buddhaOffering entity = new buddhaOffering( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // BUDDHA_id
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // OFFERING_id
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, buddhaOffering entity, int offset) {
        // Refreshes an existing instance in place with the same column layout and NULL handling as
        // the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBUDDHA_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOFFERING_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(buddhaOffering entity, long rowId) {
        // For this table rowId equals _id because _id is the INTEGER PRIMARY KEY; storing it makes
        // getKey return the new key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(buddhaOffering entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "BuddhaOffering" to-many relationship of Buddha.
     */
    public List<buddhaOffering> _queryBuddha_BuddhaOfferingList(Long BUDDHA_id) {
        synchronized (this) {
            // The condition is built with a null value and parameter 0 is set to BUDDHA_id on
            // every call, so one built query serves all ids.
            if (buddha_BuddhaOfferingListQuery == null) {
                QueryBuilder<buddhaOffering> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.BUDDHA_id.eq(null));
                buddha_BuddhaOfferingListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own copy, so setting the parameter does
        // not race with other threads sharing the query.
        Query<buddhaOffering> query = buddha_BuddhaOfferingListQuery.forCurrentThread();
        query.setParameter(0, BUDDHA_id);
        return query.list();
    }

    /**
     * Internal query to resolve the "BuddhaOffering" to-many relationship of Offering.
     */
    public List<buddhaOffering> _queryOffering_BuddhaOfferingList(Long OFFERING_id) {
        synchronized (this) {
            // Same lazy build and per-thread copy as the Buddha query, filtering on OFFERING_ID
            // instead.
            if (offering_BuddhaOfferingListQuery == null) {
                QueryBuilder<buddhaOffering> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OFFERING_id.eq(null));
                offering_BuddhaOfferingListQuery = queryBuilder.build();
            }
        }
        Query<buddhaOffering> query = offering_BuddhaOfferingListQuery.forCurrentThread();
        query.setParameter(0, OFFERING_id);
        return query.list();
    }

    /**
     * Built on first use without locking; threads racing here would each build an identical
     * string.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns come in the order this table (alias T), Buddha (T0), Offering (T1), which
            // loadCurrentDeep relies on to compute offsets.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBuddhaDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getOfferingDao().getAllColumns());
            builder.append(" FROM BUDDHA_OFFERING T");
            // LEFT JOIN keeps link rows whose referenced Buddha or Offering row is absent; their
            // columns come back NULL.
            builder.append(" LEFT JOIN BUDDHA T0 ON T.'BUDDHA_ID'=T0.'_id'");
            builder.append(" LEFT JOIN OFFERING T1 ON T.'OFFERING_ID'=T1.'_id'");
            // The trailing space lets loadDeep and queryDeep append a clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected buddhaOffering loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is true for a single row; loadAllDeepFromCursor passes false because it already
        // holds the identity scope lock for the whole batch.
        buddhaOffering entity = loadCurrent(cursor, 0, lock);
        // This table has 3 columns, so Buddha's columns start at offset 3 and Offering's at 3 plus
        // Buddha's column count.
        int offset = getAllColumns().length;

        Buddha Buddha = loadCurrentOther(daoSession.getBuddhaDao(), cursor, offset);
        entity.setBuddha(Buddha);
        offset += daoSession.getBuddhaDao().getAllColumns().length;

        Offering Offering = loadCurrentOther(daoSession.getOfferingDao(), cursor, offset);
        entity.setOffering(Offering);

        return entity;
    }

    public buddhaOffering loadDeep(Long key) {
        // The WHERE clause binds a single key value, so an entity with other than one primary key
        // column is rejected first.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? for each primary key column on alias T, filled from
        // keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row gives null, and more than one row for the key throws, reporting the count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the throw above.
            cursor.close();
        }
    }

    /**
     * Reads all available rows from the given cursor and returns a list of new buddhaOffering objects.
     */
    public List<buddhaOffering> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<buddhaOffering> list = new ArrayList<buddhaOffering>(count);

        // An empty cursor skips locking and returns an empty list; otherwise the lock is held
        // across the whole loop, room for count entities is reserved up front, and finally
        // releases the lock even if reading throws.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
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

    protected List<buddhaOffering> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor even when reading throws, so the caller must not use it afterwards.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<buddhaOffering> queryDeep(String where, String... selectionArg) {
        // where is concatenated as-is after the select's trailing space, so it must start with its
        // own keyword, e.g. "WHERE T.BUDDHA_ID=?" with selectionArg holding the id; the aliases T,
        // T0 and T1 are available.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor  );
    }

}
