/*
 * Maps Syllabus entities to the SYLLABUS table for greenDAO. Static helpers create and drop the
 * table, and build and bind a five-column INSERT OR REPLACE used for bulk inserts from
 * ContentValues. The overrides bind an entity to a prepared statement and rebuild entities from
 * cursor rows. Every path uses the same column order: id, syllabus, cust_rank, created_at,
 * updated_at. That order matches Property ordinals 0 to 4, statement parameters 1 to 5 and cursor
 * offsets 0 to 4, so a column change must be made in all of them together.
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

public class SyllabusDao extends AbstractDao<Syllabus, Long> {

	public static final String TABLENAME = "SYLLABUS";
	/**
	 * Resolves to the provider base URI followed by "/SYLLABUS"; deleteTableData sends its delete
	 * here.
	 */
	public static final Uri CONTENT_URI = Uri.parse(
			EntityContentProvider.CONTENT_URI + "/" + TABLENAME);
	public static final int SYLLABUS_DIR = 0x12;
	public static final int SYLLABUS_ID  = 0x13;

	public static void bindValuesInBulkInsert(SQLiteStatement stmt, 
			ContentValues values) {
		// Parameters are 1-based and i advances once per column, reaching 5 for the fifth
		// placeholder of getBulkInsertString, so binding order must follow that column list. Id,
		// Created_at and Updated_at must be present in values: getAsLong returns null for a
		// missing key, and unboxing that null for bindLong throws a NullPointerException.
		int i = 1;
		stmt.bindLong(i++, values.getAsLong(Properties.Id.columnName));

		String SyllabusString = values.getAsString(Properties.Syllabus.columnName);
		// A missing syllabus is bound here as an empty string, whereas bindValues leaves it NULL.
		stmt.bindString(i++, SyllabusString != null ? SyllabusString : "");

		// A null rank is stored as NULL.
		Long custRank = values.getAsLong(Properties.Cust_rank.columnName);
		if (custRank != null) {
			stmt.bindLong(i++, custRank);
		} else {
			stmt.bindNull(i++);
		}
		stmt.bindLong(i++, values.getAsLong(Properties.Created_at.columnName));
		stmt.bindLong(i++, values.getAsLong(Properties.Updated_at.columnName));
	}

	public static String getBulkInsertString() {
		// INSERT OR REPLACE lets a row whose _id already exists be overwritten instead of failing
		// on the primary key.
		String stmt = "INSERT OR REPLACE INTO " + TABLENAME + " ( " +
				Properties.Id.columnName +", "+
				Properties.Syllabus.columnName +", "+
				Properties.Cust_rank.columnName +", "+
				Properties.Created_at.columnName +", "+
				Properties.Updated_at.columnName +
				" ) VALUES (?,?,?,?,?)";
		return stmt;
	}

	/**
	 * Properties of entity Syllabus.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, long.class, "id", true, "_id");
		public final static Property Syllabus = new Property(1, String.class, "syllabus", false, "SYLLABUS");
		public final static Property Cust_rank = new Property(2, Long.class, "cust_rank", false, "CUST_RANK");
		public final static Property Created_at = new Property(3, Date.class, "created_at", false, "CREATED_AT");
		public final static Property Updated_at = new Property(4, Date.class, "updated_at", false, "UPDATED_AT");
	};

	public SyllabusDao(DaoConfig config) {
		super(config);
	}
	
	public SyllabusDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		
		// cache cursor column index for later on...
		Cursor cursor = daoSession.getDatabase().query(TABLENAME, null, null,
				null, null, null, null);

		// The full-table query is used only for its column layout, so the table must already
		// exist. The indices are static, so every construction overwrites them for all instances.
		IdColumnIndex = cursor.getColumnIndex(SyllabusDao.Properties.Id.columnName);
		SyllabusColumnIndex = cursor.getColumnIndex(SyllabusDao.Properties.Syllabus.columnName);
		Cust_rankColumnIndex = cursor.getColumnIndex(SyllabusDao.Properties.Cust_rank.columnName);
		Created_atColumnIndex = cursor.getColumnIndex(SyllabusDao.Properties.Created_at.columnName);
		Updated_atColumnIndex = cursor.getColumnIndex(SyllabusDao.Properties.Updated_at.columnName);
		
		cursor.close();
	}
	
	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// For example, ifNotExists true yields CREATE TABLE IF NOT EXISTS 'SYLLABUS' (...), which
		// leaves an existing table untouched.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
				"'SYLLABUS' TEXT," + // 1: syllabus
				"'CUST_RANK' INTEGER," + // 2: cust_rank
				"'CREATED_AT' INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP," + // 3: created_at
				"'UPDATED_AT' INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP);"); // 4: updated_at
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Syllabus entity) {
		// Clearing first makes parameters 2 and 3 stay NULL when syllabus or cust_rank is null,
		// instead of keeping a value bound for a previous entity.
		stmt.clearBindings();
		stmt.bindLong(1, entity.getId());
 
		String syllabus = entity.getSyllabus();
		if (syllabus != null) {
			stmt.bindString(2, syllabus);
		}
 
		Long cust_rank = entity.getCust_rank();
		if (cust_rank != null) {
			stmt.bindLong(3, cust_rank);
		}
		// Both dates must be non-null; they are stored as epoch milliseconds, which readEntity
		// turns back into Date objects.
		stmt.bindLong(4, entity.getCreated_at().getTime());
		stmt.bindLong(5, entity.getUpdated_at().getTime());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.getLong(offset + 0);
	}
	
	public static int IdColumnIndex;
	public static int SyllabusColumnIndex;
	public static int Cust_rankColumnIndex;
	public static int Created_atColumnIndex;
	public static int Updated_atColumnIndex;
	
	/** @inheritdoc */
	@Override
	public Syllabus readEntity(Cursor cursor, int offset) {
		// Each column is read at offset plus its ordinal, so a cursor with other columns before
		// these passes their start position as offset; only syllabus and cust_rank map SQL NULL to
		// null.
		Syllabus entity = new Syllabus( //
			cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // syllabus
			cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // cust_rank
			new Date(cursor.getLong(offset + 3)), // created_at
			new Date(cursor.getLong(offset + 4)) // updated_at
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Syllabus entity, int offset) {
		entity.setId(cursor.getLong(offset + 0));
		entity.setSyllabus(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCust_rank(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
		entity.setCreated_at(new Date(cursor.getLong(offset + 3)));
		entity.setUpdated_at(new Date(cursor.getLong(offset + 4)));
	 }
	
	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(Syllabus entity, long rowId) {
		// Copies the SQLite row id into the entity so it carries the key it was stored under.
		entity.setId(rowId);
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long getKey(Syllabus entity) {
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
	
	public static void deleteTableData(ContentResolver resolver) {
		// Passes no selection or arguments, so the provider is asked to delete without a filter.
		resolver.delete(CONTENT_URI, null, null);
	}
}
