/*
 * Maps User entities to the three-column USER table for greenDAO. Static helpers create and drop
 * the table, and prepare and bind a bulk INSERT OR REPLACE from ContentValues. The overrides bind
 * entities to statements and read them back from cursor rows. The DaoSession passed to the second
 * constructor is kept so attachEntity can hand it to each User it attaches, which lets that User's
 * update, refresh, delete and getBuddhaList reach the DAOs. Columns keep the order id, avatar_url,
 * name throughout.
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
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

	public static final String TABLENAME = "USER";
	public static final Uri CONTENT_URI = Uri.parse(
			EntityContentProvider.CONTENT_URI + "/" + TABLENAME);
	public static final int USER_DIR = 0x08;
	public static final int USER_ID  = 0x09;

	public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
		// Binds parameters 1 to 3 in the column order of getBulkInsertString. Id must be present,
		// since a null from getAsLong cannot unbox for bindLong. A missing avatar URL or name is
		// stored as an empty string.
		int i = 1;
		stmt.bindLong(i++, values.getAsLong(Properties.Id.columnName));

		String AvatarURLString = values.getAsString(Properties.Avatar_url.columnName);
		stmt.bindString(i++, AvatarURLString != null ? AvatarURLString : "");

		String NameString = values.getAsString(Properties.Name.columnName);
		stmt.bindString(i++, NameString != null ? NameString : "");
	}

	public static String getBulkInsertString() {

		String stmt = "INSERT OR REPLACE INTO " + TABLENAME + " ( " +
				Properties.Id.columnName +", "+
				Properties.Avatar_url.columnName +", "+
				Properties.Name.columnName +
				" ) VALUES (?,?,?)";
		return stmt;
	}

	/**
	 * Properties of entity User.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	*/
	public static class Properties {
		public final static Property Id = new Property(0, long.class, "id", true, "_id");
		public final static Property Avatar_url = new Property(1, String.class, "avatar_url", false, "AVATAR_URL");
		public final static Property Name = new Property(2, String.class, "name", false, "NAME");
	}

	private DaoSession daoSession;


	public UserDao(DaoConfig config) {
		super(config);
	}
    
	public UserDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
        // Kept for attachEntity, which passes it to each attached User.
        this.daoSession = daoSession;
        
		// cache cursor column index for later on...
		Cursor cursor = daoSession.getDatabase().query(TABLENAME, null, null,
				null, null, null, null);

		// The query opens a cursor over the whole table only to read column positions, so the
		// table must already exist; the static indices are overwritten on each construction.
		IdColumnIndex = cursor.getColumnIndex(UserDao.Properties.Id.columnName);
		Avatar_urlColumnIndex = cursor.getColumnIndex(UserDao.Properties.Avatar_url.columnName);
		NameColumnIndex = cursor.getColumnIndex(UserDao.Properties.Name.columnName);

		cursor.close();
	}
	
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' is INTEGER PRIMARY KEY, so it aliases the SQLite rowid; with ifNotExists false the
        // statement fails if USER already exists.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'AVATAR_URL' TEXT," + // 1: avatar_url
                "'NAME' TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first keeps parameters 2 and 3 NULL when avatar_url or name is null, rather
        // than reusing an earlier entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(2, avatar_url);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

	public static int IdColumnIndex;    
	public static int Avatar_urlColumnIndex;
    public static int NameColumnIndex;
   
    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Reads columns at offsets 0 to 2 from the given start; a NULL avatar URL or name becomes
        // null, while the id is read as a primitive long.
        User entity = new User( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // avatar_url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setAvatar_url(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Writes the row id from the insert back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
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
    
    @Override
    protected void attachEntity(User entity) {
        // Runs the base attach first, then gives the entity the session so its active methods and
        // lazy Buddha list can reach the DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
	
	public static void deleteTableData(ContentResolver resolver) {

		// Asks the provider to delete under USER's URI with no selection.
		resolver.delete(UserDao.CONTENT_URI, null, null);
	}
}
