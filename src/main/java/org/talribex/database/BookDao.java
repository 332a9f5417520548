/*
 * Maps Book objects to the SQLite table BOOK through greenDAO's AbstractDao, and adds static
 * helpers that the content provider side uses for bulk writes and clearing the table. The column
 * order 0 to 10 set in Properties is shared by createTable, bindValues, the bulk-insert SQL and
 * both readEntity methods, so changing one means changing all of them. The session constructor
 * reads the table's column indices into static fields, so the table must exist before it runs.
 * getBulkInsertString and bindValuesInBulkInsert go together: the SQL has eleven placeholders and
 * the binder fills them in the same order.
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
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "BOOK".
 */
public class BookDao extends AbstractDao<Book, Long> {

    public static final String TABLENAME = "BOOK";
    /**
     * Book's insert and bulk-insert methods and deleteTableData all address the table through this
     * URI, which is the provider's base URI plus "/BOOK".
     */
    public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI + "/" + TABLENAME);
    public static final int BOOK_DIR = 14;
    public static final int BOOK_ID = 15;

	/**
	 * Properties of entity Book.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each Property holds an ordinal, Java type, property name, primary-key flag and column
		 * name. Book's JSON serializer and deserializer use the property name as the key. The
		 * ordinal matches the cursor offset that readEntity reads, and bindValues uses the ordinal
		 * plus one.
		 */
		public final static Property Id = new Property(0, long.class, "id", true, "_id");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
		public final static Property Book_url = new Property(3, String.class, "book_url", false, "BOOK_URL");
		public final static Property File_size = new Property(4, String.class, "file_size", false, "FILE_SIZE");
		public final static Property Monk_id = new Property(5, long.class, "monk_id", false, "MONK_ID");
		public final static Property Download_id = new Property(6, long.class, "download_id",false, "DOWNLOAD_ID");
		public final static Property Download_status = new Property(7, int.class, "download_status", false, "DOWNLOAD_STATUS");
		public final static Property Download_progress = new Property(8, int.class, "download_progress", false, "DOWNLOAD_PROGRESS");
		public final static Property Query_id = new Property(9, long.class, "query_id", false, "QUERY_ID");
		public final static Property Is_favoured = new Property(10, boolean.class, "is_favoured", false, "IS_FAVOURED");
	};

	/**
	 * Built once, on first use, inside _queryMonk_BookList.
	 */
	private Query<Book> monk_BookListQuery;

	public BookDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Queries every column of the table only to learn where each column sits.
	 * Cursor.getColumnIndex returns -1 for a column the table lacks. The results go into static
	 * fields, so each instance built this way overwrites them.
	 */
	public BookDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		// caching column indices of the table
		Cursor cursor = daoSession.getDatabase().query(TABLENAME, null, null, null, null, null, null);
		IdColumnIndex = cursor.getColumnIndex(Properties.Id.columnName);
		NameColumnIndex = cursor.getColumnIndex(Properties.Name.columnName);
		AuthorColumnIndex = cursor.getColumnIndex(Properties.Author.columnName);
		Book_urlColumnIndex = cursor.getColumnIndex(Properties.Book_url.columnName);
		File_sizeColumnIndex = cursor.getColumnIndex(Properties.File_size.columnName);
		Monk_idColumnIndex = cursor.getColumnIndex(Properties.Monk_id.columnName);
		Download_idColumnIndex = cursor.getColumnIndex(Properties.Download_id.columnName);
		Download_statusColumnIndex = cursor.getColumnIndex(Properties.Download_status.columnName);
		Download_progressColumnIndex = cursor.getColumnIndex(Properties.Download_progress.columnName);
		Query_idColumnIndex = cursor.getColumnIndex(Properties.Query_id.columnName);
		Is_favouredColumnIndex = cursor.getColumnIndex(Properties.Is_favoured.columnName);
		// The cursor is only needed for its column metadata, so it is closed at once.
		cursor.close();
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, calling this on a database that already has the table does
		// nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// building create command
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "'BOOK' ("
				+ // 
				"'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
				"'NAME' TEXT NOT NULL DEFAULT ''," + // 1: name
				"'AUTHOR' TEXT NOT NULL DEFAULT ''," + // 2: author
				"'BOOK_URL' TEXT NOT NULL DEFAULT ''," + // 3: book_url
				"'FILE_SIZE' TEXT NOT NULL DEFAULT ''," + // 4: file_size
				"'MONK_ID' INTEGER NOT NULL DEFAULT 0," + // 5: monk_id
				"'DOWNLOAD_ID' INTEGER NOT NULL DEFAULT 0," + // 6: download_id
				"'DOWNLOAD_STATUS' INTEGER NOT NULL DEFAULT 0," + // 7: download_status
				"'DOWNLOAD_PROGRESS' INTEGER NOT NULL DEFAULT 0," + // 8: download_progress
				"'QUERY_ID' INTEGER NOT NULL DEFAULT 0," + // 9: query_id
				"'IS_FAVOURED' INTEGER NOT NULL DEFAULT 0" + // 10: is_favoured
				");");
	}
	
	/**
	 * Returns the SQL for bulk insert override of REPLACE
	 */
	public static String getBulkInsertString() {
		StringBuilder builder = new StringBuilder();
		// Column names come from Properties, so the column order matches the order of the
		// placeholders below.
		builder.append("INSERT OR REPLACE INTO " + TABLENAME + " ( ");
		
		// appending column names
		builder.append(BookDao.Properties.Id.columnName + ", ");
		builder.append(BookDao.Properties.Name.columnName + ", ");
		builder.append(BookDao.Properties.Author.columnName + ", ");
		builder.append(BookDao.Properties.Book_url.columnName + ", ");
		builder.append(BookDao.Properties.File_size.columnName + ", ");
		builder.append(BookDao.Properties.Monk_id.columnName + ", ");
		builder.append(BookDao.Properties.Download_id.columnName + ", ");
		builder.append(BookDao.Properties.Download_status.columnName + ", ");
		builder.append(BookDao.Properties.Download_progress.columnName + ", ");
		builder.append(BookDao.Properties.Query_id.columnName + ", ");
		builder.append(BookDao.Properties.Is_favoured.columnName);
		
		// The first six placeholders take the server-side values. The last five columns are filled
		// by subqueries that read the stored row with the same _id, so a REPLACE of book 7 keeps
		// its download and favourite state. For an id not yet stored, each subquery yields NULL.
		// The REPLACE conflict rule in SQLite then puts in the column default of 0 in place of
		// that NULL.
		builder.append(" ) VALUES (");
		
		// local-only columns keep their stored values
		builder.append("?,?,?,?,?,?," + "(SELECT " + BookDao.Properties.Download_id.columnName + " FROM " + BookDao.TABLENAME + " WHERE " + BookDao.Properties.Id.columnName + " = ?)"
		+ ",(SELECT " + BookDao.Properties.Download_status.columnName + " FROM " + BookDao.TABLENAME + " WHERE " + BookDao.Properties.Id.columnName + " = ?)"
		+ ",(SELECT " + BookDao.Properties.Download_progress.columnName + " FROM " + BookDao.TABLENAME + " WHERE " + BookDao.Properties.Id.columnName + " = ?)"
		+ ",(SELECT " + BookDao.Properties.Query_id.columnName + " FROM " + BookDao.TABLENAME + " WHERE " + BookDao.Properties.Id.columnName + " = ?)"
		+ ",(SELECT " + BookDao.Properties.Is_favoured.columnName + " FROM " + BookDao.TABLENAME + " WHERE " + BookDao.Properties.Id.columnName + " = ?)");
		
		builder.append(")");
		
		return builder.toString();
	}
	
	/**
	 * Supports bulk insert for SQLiteStatement
	 * @param stmt
	 * @param values
	 */
	public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
		// SQLite bind indices start at 1.
		int index = 1;
		// getAsLong returns a boxed Long, so ContentValues without an _id or MONK_ID entry throws
		// NullPointerException when it is unboxed. Book.toContentValues puts both entries.
		stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));
		// The text columns are declared NOT NULL, so a missing or null value is bound as an empty
		// string.
		stmt.bindString(index++, values.getAsString(Properties.Name.columnName)==null?"":values.getAsString(Properties.Name.columnName));
		stmt.bindString(index++, values.getAsString(Properties.Author.columnName)==null?"":values.getAsString(Properties.Author.columnName));
		stmt.bindString(index++, values.getAsString(Properties.Book_url.columnName)==null?"":values.getAsString(Properties.Book_url.columnName));
		stmt.bindString(index++, values.getAsString(Properties.File_size.columnName)==null?"":values.getAsString(Properties.File_size.columnName));
		stmt.bindLong(index++, values.getAsLong(Properties.Monk_id.columnName));
		// Positions 7 to 11 are the WHERE _id = ? of the five subqueries, so each one gets the
		// same id.
		stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));	
		stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));
		stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));
		stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));
		stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));		
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// The table name is quoted as in createTable.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOOK'";
		db.execSQL(sql);
	}
	
	/**
	 * Deletes entire table contents
	 * @param resolver
	 */
	public static void deleteTableData(ContentResolver resolver) {
		// Passing no selection and no arguments asks the provider to delete every row.
		resolver.delete(CONTENT_URI, null, null);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Book entity) {
		// greenDAO reuses the prepared statement, so bindings left from the previous entity are
		// cleared first.
		stmt.clearBindings();
		stmt.bindLong(1, entity.getId());
		stmt.bindString(2, entity.getName());
		stmt.bindString(3, entity.getAuthor());
		stmt.bindString(4, entity.getBook_url());
		stmt.bindString(5, entity.getFile_size());
		stmt.bindLong(6, entity.getMonk_id());
		stmt.bindLong(7, entity.getDownload_id());
		stmt.bindLong(8, entity.getDownload_status());
		stmt.bindLong(9, entity.getDownload_progress());
		stmt.bindLong(10, entity.getQuery_id());
		// SQLite has no boolean type, so the flag is stored as 1 or 0 to match the INTEGER column.
		stmt.bindLong(11, entity.getIs_favoured() ? 1l : 0l);
	}

	@Override
	public Long getKey(Book entity) {
		if (entity != null) {
			// The id is boxed into the Long key type, and a null entity gives a null key.
			return entity.getId();
		} else {
			return null;
		}
	}

	/**
	 * The session constructor fills these indices, and they are shared by all instances.
	 */
	public static int IdColumnIndex, NameColumnIndex, AuthorColumnIndex, Book_urlColumnIndex, File_sizeColumnIndex,
	Monk_idColumnIndex, Download_idColumnIndex, Download_statusColumnIndex, Download_progressColumnIndex,
	Query_idColumnIndex, Is_favouredColumnIndex;

	@Override
	public Book readEntity(Cursor cursor, int offset) {
		// The offset lets the entity be read from a cursor whose Book columns do not start at 0,
		// such as in a join. A nonzero IS_FAVOURED value reads as true.
		return new Book( //
				cursor.getLong(offset + 0),
				cursor.getString(offset + 1),
				cursor.getString(offset + 2),
				cursor.getString(offset + 3),
				cursor.getString(offset + 4),
				cursor.getLong(offset + 5),
				cursor.getLong(offset + 6),
				cursor.getInt(offset + 7),
				cursor.getInt(offset + 8),
				cursor.getLong(offset + 9),
				cursor.getShort(offset + 10) != 0
		);
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Book entity, int offset) {
		// Same mapping as the method above, but it refills an existing Book instead of creating
		// one.
		entity.setId(cursor.getLong(offset + 0));
		entity.setName(cursor.getString(offset + 1));
		entity.setAuthor(cursor.getString(offset + 2));
		entity.setBook_url(cursor.getString(offset + 3));
		entity.setFile_size(cursor.getString(offset + 4));
		entity.setMonk_id(cursor.getLong(offset + 5));
		entity.setDownload_id(cursor.getLong(offset + 6));
		entity.setDownload_status(cursor.getInt(offset + 7));
		entity.setDownload_progress(cursor.getInt(offset + 8));
		entity.setQuery_id(cursor.getLong(offset + 9));
		entity.setIs_favoured(cursor.getShort(offset + 10) != 0);
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the _id column at ordinal 0.
		return cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(Book entity, long rowId) {
		// _id is an INTEGER PRIMARY KEY and so aliases the SQLite rowid. The returned rowId is
		// therefore the row's _id, and it is written back into the entity.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** Internal query to resolve the "book" List for the "monk_id" field during a join. */
	public List<Book> _queryMonk_BookList(long monk_id) {
		// The lock stops two threads from building the shared query at the same time.
		synchronized (this) {
			if (monk_BookListQuery == null) {
				QueryBuilder<Book> queryBuilder = queryBuilder();
				// eq(null) only sets up a placeholder, and the real value is bound on each call.
				queryBuilder.where(Properties.Monk_id.eq(null));
				monk_BookListQuery = queryBuilder.build();
			}
		}
		// forCurrentThread gives each thread its own query object, so setting the parameter here
		// does not change another thread's query.
		Query<Book> query = monk_BookListQuery.forCurrentThread();
		// Parameter 0 is the single placeholder from the where clause above.
		query.setParameter(0, monk_id);
		return query.list();
	}

}
