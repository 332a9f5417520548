/*
 * Maps rows of the BUDDHA table to Buddha entities for greenDAO, and adds helpers that work
 * outside a DAO instance. Static methods create and drop the table, clear it through a
 * ContentResolver at CONTENT_URI, and build an INSERT OR REPLACE statement whose placeholders are
 * filled from ContentValues in the same column order. The session constructor reads each column's
 * position from a live query into static fields shared by every instance. Deep loads join the USER
 * table, read Buddha columns first and User columns after them, and attach the user to the entity;
 * relationship queries return the Buddhas linked to one offering or one user.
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
 * DAO for table "BUDDHA".
*/
public class BuddhaDao extends AbstractDao<Buddha, Long> {

    public static final String TABLENAME = "BUDDHA";
    public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI + "/" + TABLENAME);
    public static final int BUDDHA_DIR = 4;
    public static final int BUDDHA_ID = 5;

    /**
     * Properties of entity Buddha.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Article = new Property(1, String.class, "article", false, "ARTICLE");
        public final static Property Circle_article = new Property(2, String.class, "circle_article", false, "CIRCLE_ARTICLE");
        public final static Property Is_wish_article = new Property(3, boolean.class, "is_wish_article", false, "IS_WISH_ARTICLE");
        public final static Property Is_anonymity = new Property(4, boolean.class, "is_anonymity", false, "IS_ANONYMITY");
        public final static Property Is_favoured = new Property(5, boolean.class, "is_favoured", false, "IS_FAVOURED");
        public final static Property Favoured_count = new Property(6, int.class, "favoured_count", false, "FAVOURED_COUNT");
        public final static Property Ranking = new Property(7, long.class, "ranking", false, "RANKING");
        public final static Property User_id = new Property(8, long.class, "user_id", false, "USER_ID");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
    };

    private DaoSession daoSession;


    public BuddhaDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor fills the static column-index fields, so the last session-bound
     * instance sets them for all instances; the BUDDHA table must already exist when it runs,
     * because it is queried here.
     */
    public BuddhaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    
    	// A null projection selects every column, so the cursor's column names show where each
    	// property sits in the stored table.
    	Cursor cursor = daoSession.getDatabase().query(TABLENAME, null, null, null, null, null, null); 
        IdColumnIndex = cursor.getColumnIndex(Properties.Id.columnName);
        ArticleColumnIndex = cursor.getColumnIndex(Properties.Article.columnName);
        Circle_articleColumnIndex = cursor.getColumnIndex(Properties.Circle_article.columnName);
        Is_wish_articleColumnIndex = cursor.getColumnIndex(Properties.Is_wish_article.columnName);
        Is_anonymityColumnIndex = cursor.getColumnIndex(Properties.Is_anonymity.columnName);
        Is_favouredColumnIndex = cursor.getColumnIndex(Properties.Is_favoured.columnName);
        Favoured_countColumnIndex = cursor.getColumnIndex(Properties.Favoured_count.columnName);
        RankingColumnIndex = cursor.getColumnIndex(Properties.Ranking.columnName);
        User_idColumnIndex = cursor.getColumnIndex(Properties.User_id.columnName);
        NameColumnIndex = cursor.getColumnIndex(Properties.Name.columnName);
        cursor.close();
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BUDDHA' (" + //
                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'ARTICLE' TEXT NOT NULL DEFAULT ''," + // 1: article
                "'CIRCLE_ARTICLE' TEXT NOT NULL DEFAULT ''," + // 2: circle_article
                "'IS_WISH_ARTICLE' INTEGER NOT NULL DEFAULT 0," + // 3: is_wish_article
                "'IS_ANONYMITY' INTEGER NOT NULL DEFAULT 0," + // 4: is_anonymity
                "'IS_FAVOURED' INTEGER NOT NULL DEFAULT 0," + // 5: is_favoured
                "'FAVOURED_COUNT' INTEGER NOT NULL DEFAULT 0," + // 6: favoured_count
                "'RANKING' INTEGER NOT NULL DEFAULT 0," + // 7: ranking
                "'USER_ID' INTEGER NOT NULL DEFAULT 0," + // 8: user_id
                "'NAME' TEXT NOT NULL DEFAULT ''" + // 9: name
                ");");
    }
    
    /** delete the underlying database data. */
    public static void deleteTableData(ContentResolver db) {
    	// The delete goes through whatever content provider answers CONTENT_URI; a null selection
    	// by ContentProvider convention asks for every row.
    	db.delete(CONTENT_URI, null, null); 
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BUDDHA'";
        db.execSQL(sql);
    }

    /**
     * Positions start at 1 and follow the column order written by getBulkInsertString, so the two
     * must change together. Missing text values bind as empty strings to satisfy NOT NULL, but a
     * missing id, flag, count, ranking or user id unboxes null and throws NullPointerException.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        
        int i=1;
        stmt.bindLong(i++, values.getAsLong(Properties.Id.columnName));
 
        String Article = values.getAsString(Properties.Article.columnName);
        stmt.bindString(i++, Article != null?Article:"");
 
        String Circle_article = values.getAsString(Properties.Circle_article.columnName);
        stmt.bindString(i++, Circle_article != null?Circle_article:"");
 
        stmt.bindLong(i++, values.getAsBoolean(Properties.Is_wish_article.columnName)?1:0);
 
        stmt.bindLong(i++, values.getAsBoolean(Properties.Is_anonymity.columnName)?1:0);
 
        stmt.bindLong(i++, values.getAsBoolean(Properties.Is_favoured.columnName)?1:0);

        stmt.bindLong(i++, values.getAsInteger(Properties.Favoured_count.columnName));
 
        stmt.bindLong(i++, values.getAsLong(Properties.Ranking.columnName));

        stmt.bindLong(i++, values.getAsLong(Properties.User_id.columnName));
 
        String Name = values.getAsString(Properties.Name.columnName);
        stmt.bindString(i++, Name != null?Name:"");
    }

    /**
     * Produces "INSERT OR REPLACE INTO BUDDHA ( _id, ARTICLE, …, NAME ) VALUES (?,…)" with ten
     * placeholders; a row whose _id already exists is replaced rather than rejected.
     */
    public static String getBulkInsertString() {
    	StringBuilder bulkInsertBuilder = new StringBuilder("INSERT OR REPLACE INTO ").append(BuddhaDao.TABLENAME);
    	bulkInsertBuilder.append(" ( ");
    	bulkInsertBuilder.append(Properties.Id.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.Article.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.Circle_article.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.Is_wish_article.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.Is_anonymity.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.Is_favoured.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.Favoured_count.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.Ranking.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.User_id.columnName);
    	bulkInsertBuilder.append(", ").append(Properties.Name.columnName);
    	bulkInsertBuilder.append(" ) VALUES (?,?,?,?,?,?,?,?,?,?)");
    	
    	return bulkInsertBuilder.toString();
	}
    
    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Buddha entity) {
        // The statement is reused between entities, so old bindings are cleared first.
        stmt.clearBindings();
 
        // Bind position is the property ordinal plus one, and booleans are stored as 1 or 0 to
        // match the INTEGER columns.
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getArticle());
        stmt.bindString(3, entity.getCircle_article());
        stmt.bindLong(4, entity.getIs_wish_article() ? 1L: 0L);
        stmt.bindLong(5, entity.getIs_anonymity() ? 1L: 0L);
        stmt.bindLong(6, entity.getIs_favoured() ? 1L: 0L);
        stmt.bindLong(7, entity.getFavoured_count());
        stmt.bindLong(8, entity.getRanking());
        stmt.bindLong(9, entity.getUser_id());
        stmt.bindString(10, entity.getName());
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Buddha entity) {
        if(entity != null) {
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
    
    private String selectDeep;
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Buddha columns get alias T and User columns alias T0, so filters passed to queryDeep
            // must use these aliases.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserDao().getAllColumns());
            builder.append(" FROM BUDDHA T");
            // A LEFT JOIN keeps Buddhas with no matching user; their T0 columns come back null.
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(" LEFT JOIN USER T0 ON T.'USER_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Buddha loadCurrentDeep(Cursor cursor, boolean lock) {
        Buddha entity = loadCurrent(cursor, 0, lock);
        // User columns start right after the Buddha columns; with ten Buddha columns the user is
        // read from index 10 onward.
        int offset = getAllColumns().length;

        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        // A null user, as from an unmatched LEFT JOIN, leaves the entity's user unchanged.
        if (user != null) {
            entity.setUser(user);
        }

        return entity;    
    }
    
    public Buddha loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column, which the single-value
        // WHERE below relies on.
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends a T._id=? condition, bound to the key's string form below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null; more than one row for a primary key is treated as an error rather
            // than picking one.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no identity-scope lock is held on this path.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Buddha objects. */
    public List<Buddha> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Buddha> list = new ArrayList<Buddha>(count);
        
        // An empty cursor returns the empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole loop and room is reserved for all rows,
                // so each row is loaded with lock false; the finally block releases the lock even
                // if a row fails.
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
    
    protected List<Buddha> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Buddha> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the deep SELECT, so it must start with "WHERE"
        // and may refer to T and T0, for example "WHERE T.RANKING > ?".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    


    /**
     * Filled by the session constructor from getColumnIndex, which gives -1 for a column the table
     * lacks.
     */
    public static int IdColumnIndex;
    public static int ArticleColumnIndex;
    public static int Circle_articleColumnIndex;
    public static int Is_wish_articleColumnIndex;
    public static int Is_anonymityColumnIndex;
    public static int Is_favouredColumnIndex;
    public static int Favoured_countColumnIndex;
    public static int RankingColumnIndex;
    public static int User_idColumnIndex;
    public static int NameColumnIndex;
    
    
    /** @inheritdoc */
    @Override
    public Buddha readEntity(Cursor cursor, int offset) {
        // Values are read by position from offset, in the order of createTable; a nonzero short
        // becomes true. In deep loads the offset is 0 for the Buddha part.
        Buddha entity = new Buddha( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // article
            cursor.getString(offset + 2), // circle_article
            cursor.getShort(offset + 3) != 0, // is_wish_article
            cursor.getShort(offset + 4) != 0, // is_anonymity
            cursor.getShort(offset + 5) != 0, // is_favoured
            cursor.getInt(offset + 6), // favoured_count
            cursor.getLong(offset + 7), // ranking
            cursor.getLong(offset + 8), // user_id
            cursor.getString(offset + 9) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Buddha entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same positions as the
        // constructor-based readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setArticle(cursor.getString(offset + 1));
        entity.setCircle_article(cursor.getString(offset + 2));
        entity.setIs_wish_article(cursor.getShort(offset + 3) != 0);
        entity.setIs_anonymity(cursor.getShort(offset + 4) != 0);
        entity.setIs_favoured(cursor.getShort(offset + 5) != 0);
        entity.setFavoured_count(cursor.getInt(offset + 6));
        entity.setRanking(cursor.getLong(offset + 7));
        entity.setUser_id(cursor.getLong(offset + 8));
        entity.setName(cursor.getString(offset + 9));
     }
    

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Buddha entity, long rowId) {
        // The row id becomes the entity id because _id is declared INTEGER PRIMARY KEY, which
        // SQLite makes an alias of the rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    
    private Query<Buddha> offering_BuddhaListQuery;
    /**
     * queryRaw prepends the base SELECT whose table alias is T; the join to link table S keeps
     * only Buddhas paired with the given offering id.
     */
    private static final String OFFERING_BUDDHA_LIST_QUERY_SQL = "INNER JOIN BUDDHA_OFFERING S" //
            + " ON T." + Properties.Id.columnName + " = S." + buddhaOfferingDao.Properties.BUDDHA_id.columnName //
            + " AND S." + buddhaOfferingDao.Properties.OFFERING_id.columnName + "= ?";
    public List<Buddha> _queryOffering_buddhaList(long offeringId) {
    	return queryRaw(OFFERING_BUDDHA_LIST_QUERY_SQL, String.valueOf(offeringId));
    }

    private Query<Buddha> user_BuddhaListQuery;
    
    /** Internal query to resolve the "user_buddhaList" to-many relationship of User. */
    public List<Buddha> _queryUser_BuddhaList(long user_id) {
        // The shared query is built once under the DAO lock; forCurrentThread then gives each
        // thread its own copy, so setParameter here cannot disturb another thread's query.
        synchronized (this) {
            if (user_BuddhaListQuery == null) {
                QueryBuilder<Buddha> queryBuilder = queryBuilder();
                // The null value is only a placeholder; parameter 0 is set to the user id on every
                // call.
                queryBuilder.where(Properties.User_id.eq(null));
                user_BuddhaListQuery = queryBuilder.build();
            }
        }
        Query<Buddha> query = user_BuddhaListQuery.forCurrentThread();
        query.setParameter(0, user_id);
        return query.list();
    }

    /** @inheritdoc */
    @Override    
    protected void attachEntity(Buddha entity) {
        super.attachEntity(entity);
        // Gives the entity the session so it can later resolve its relations itself.
        entity.__setDaoSession(daoSession);
    }

}
