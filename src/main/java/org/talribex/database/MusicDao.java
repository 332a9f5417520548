/*
 * Maps Music objects to rows of the MUSIC table through greenDAO's AbstractDao. Static helpers
 * create or drop the table and clear it through the content provider. bindValues and the two
 * readEntity overloads move the fifteen fields in one fixed column order, which Properties,
 * createTable and every cursor offset share. A second write path, getBulkInsertString with
 * bindValuesInBulkInsert, builds and fills an upsert from ContentValues that keeps a row's stored
 * download, query and favourite columns. The DaoSession constructor fills the static column-index
 * fields from a live query, so the table must exist before it runs, and every instance overwrites
 * the same shared indexes.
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

/** 
 * DAO for table "MUSIC".
*/
public class MusicDao extends AbstractDao<Music, Long> {

	public static final String TABLENAME = "MUSIC";
	/**
	 * Resolves to the provider's base URI followed by "/MUSIC"; deleteTableData sends its delete
	 * here.
	 */
	public static final Uri CONTENT_URI = Uri.parse(EntityContentProvider.CONTENT_URI + "/" + TABLENAME);
	
	public static final int MUSIC_DIR = 10;
	public static final int MUSIC_ID = 11;
	
    /**
     * Shared by all instances and zero until the DaoSession constructor sets them; a column
     * missing from the table leaves -1, which Cursor.getColumnIndex returns for an unknown name.
     */
    public static int IdColumnIndex;
    public static int NameColumnIndex;
    public static int ArtistColumnIndex;
    public static int Music_urlColumnIndex;
    public static int AlbumColumnIndex;
    public static int Lyric_urlColumnIndex;
    public static int File_sizeColumnIndex;
    public static int Cust_rankColumnIndex;
    public static int Created_atColumnIndex;
    public static int Updated_atColumnIndex;
    public static int Download_idColumnIndex;
    public static int Download_statusColumnIndex;
    public static int Download_progressColumnIndex;
    public static int Query_idColumnIndex;
    public static int Is_favouredColumnIndex;
    
	/**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on the same database does nothing instead of
        // failing because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // Properties ordinals, bindValues positions and readEntity offsets all rely on this column
        // order, so adding or moving a column means changing all four together.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0," + // 0: id
                "'NAME' TEXT NOT NULL DEFAULT ''," + // 1: name
                "'ARTIST' TEXT NOT NULL DEFAULT ''," + // 2: artist
                "'MUSIC_URL' TEXT NOT NULL DEFAULT ''," + // 3: music_url
                "'ALBUM' TEXT NOT NULL DEFAULT ''," + // 4: album
                "'LYRIC_URL' TEXT NOT NULL DEFAULT ''," + // 5: lyric_url
                "'FILE_SIZE' TEXT NOT NULL DEFAULT ''," + // 6: file_size
                "'CUST_RANK' INTEGER," + // 7: cust_rank
                "'CREATED_AT' INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP," + // 8: created_at
                "'UPDATED_AT' INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP," + // 9: updated_at
                "'DOWNLOAD_ID' INTEGER NOT NULL DEFAULT 0," + // 10: download_id
                "'DOWNLOAD_STATUS' INTEGER NOT NULL DEFAULT 0," + // 11: download_status
                "'DOWNLOAD_PROGRESS' INTEGER NOT NULL DEFAULT 0," + // 12: download_progress
                "'QUERY_ID' INTEGER NOT NULL DEFAULT 0," + // 13: query_id
                "'IS_FAVOURED' INTEGER NOT NULL DEFAULT 0);"); // 14: is_favoured
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
    /**
     * Deletes entire table contents
     * @param resolver
     */
    public static void deleteTableData(ContentResolver resolver) {
        // A null selection matches every row, so all music rows go to whatever delete the provider
        // runs for this URI.
        resolver.delete(CONTENT_URI, null, null);
    }

    /**
     * Properties of entity Music.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, field name, primary-key flag and column name; Id
         * is the only key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Artist = new Property(2, String.class, "artist", false, "ARTIST");
        public final static Property Music_url = new Property(3, String.class, "music_url", false, "MUSIC_URL");
        public final static Property Album = new Property(4, String.class, "album", false, "ALBUM");
        public final static Property Lyric_url = new Property(5, String.class, "lyric_url", false, "LYRIC_URL");
        public final static Property File_size = new Property(6, String.class, "file_size", false, "FILE_SIZE");
        public final static Property Cust_rank = new Property(7, Long.class, "cust_rank", false, "CUST_RANK");
        public final static Property Created_at = new Property(8, Date.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(9, Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Download_id = new Property(10, long.class, "download_id", false, "DOWNLOAD_ID");
        public final static Property Download_status = new Property(11, int.class, "download_status", false, "DOWNLOAD_STATUS");
        public final static Property Download_progress = new Property(12, int.class, "download_progress", false, "DOWNLOAD_PROGRESS");
        public final static Property Query_id = new Property(13, long.class, "query_id", false, "QUERY_ID");
        public final static Property Is_favoured = new Property(14, boolean.class, "is_favoured", false, "IS_FAVOURED");
    };


    public MusicDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Runs a SELECT * on MUSIC only to learn the column positions; the query throws if the table
     * is missing, so createTable must already have run on this database.
     */
    public MusicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        
        Cursor cursor = daoSession.getDatabase().query(TABLENAME, null, null, null, null, null, null);
        
        IdColumnIndex = cursor.getColumnIndex(Properties.Id.columnName);
    	NameColumnIndex = cursor.getColumnIndex(Properties.Name.columnName);
    	ArtistColumnIndex = cursor.getColumnIndex(Properties.Artist.columnName);
    	Music_urlColumnIndex = cursor.getColumnIndex(Properties.Music_url.columnName);
    	AlbumColumnIndex = cursor.getColumnIndex(Properties.Album.columnName);
    	Lyric_urlColumnIndex = cursor.getColumnIndex(Properties.Lyric_url.columnName);
    	File_sizeColumnIndex = cursor.getColumnIndex(Properties.File_size.columnName);
    	Cust_rankColumnIndex = cursor.getColumnIndex(Properties.Cust_rank.columnName);
    	Created_atColumnIndex = cursor.getColumnIndex(Properties.Created_at.columnName);
    	Updated_atColumnIndex = cursor.getColumnIndex(Properties.Updated_at.columnName);
    	Download_idColumnIndex = cursor.getColumnIndex(Properties.Download_id.columnName);
    	Download_statusColumnIndex = cursor.getColumnIndex(Properties.Download_status.columnName);
    	Download_progressColumnIndex = cursor.getColumnIndex(Properties.Download_progress.columnName);
    	Query_idColumnIndex = cursor.getColumnIndex(Properties.Query_id.columnName);
    	Is_favouredColumnIndex = cursor.getColumnIndex(Properties.Is_favoured.columnName);
        
        // No rows are read, only the column metadata, so the cursor can be closed straight away.
        cursor.close();
    }
    
    /**
     * Produces a statement with fifteen parameters: the first ten take bound values, and each of
     * the last five sub-selects takes the row id. For an id already stored, INSERT OR REPLACE
     * rewrites the row but copies back its DOWNLOAD_ID, DOWNLOAD_STATUS, DOWNLOAD_PROGRESS,
     * QUERY_ID and IS_FAVOURED. For a new id the sub-selects yield NULL, and under the REPLACE
     * conflict rule SQLite puts the column default 0 in place of NULL in those NOT NULL columns.
     */
    public static String getBulkInsertString() {
    	return (
    	new StringBuilder(200)
    	.append("INSERT OR REPLACE INTO ").append(TABLENAME).append(" ( ")
    	.append(Properties.Id.columnName).append(", ")
        .append(Properties.Name.columnName).append(", ")
        .append(Properties.Artist.columnName).append(", ")
        .append(Properties.Music_url.columnName).append(", ")
        .append(Properties.Album.columnName).append(", ")
        .append(Properties.Lyric_url.columnName).append(", ")
        .append(Properties.File_size.columnName).append(", ")
        .append(Properties.Cust_rank.columnName).append(", ")
        .append(Properties.Created_at.columnName).append(", ")
        .append(Properties.Updated_at.columnName).append(", ")
        .append(Properties.Download_id.columnName).append(", ")
        .append(Properties.Download_status.columnName).append(", ")
        .append(Properties.Download_progress.columnName).append(", ")
        .append(Properties.Query_id.columnName).append(", ")
        .append(Properties.Is_favoured.columnName).append(" ) ")
        .append("VALUES (?,?,?,?,?,?,?,?,?,?,")
        .append("(SELECT DOWNLOAD_ID FROM ").append(TABLENAME).append(" WHERE _ID = ?),")
        .append("(SELECT DOWNLOAD_STATUS FROM ").append(TABLENAME).append(" WHERE _ID = ?),")
        .append("(SELECT DOWNLOAD_PROGRESS FROM ").append(TABLENAME).append(" WHERE _ID = ?),")
        .append("(SELECT QUERY_ID FROM ").append(TABLENAME).append(" WHERE _ID = ?),")
        .append("(SELECT IS_FAVOURED FROM ").append(TABLENAME).append(" WHERE _ID = ?))")
        ).toString();
    }
    
    /**
     * Fills a statement built by getBulkInsertString, binding parameters 1 to 15 in its column
     * order. Id, created_at and updated_at must be present as numbers, because getAsLong returns
     * null for a missing key and unboxing that into bindLong throws NullPointerException.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int index = 1;
        stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));
 
        String name = values.getAsString(Properties.Name.columnName);
        // Null text becomes "" so the NOT NULL text columns accept the row; the next five strings
        // get the same treatment.
        stmt.bindString(index++, name != null ? name: "");
 
        String artist = values.getAsString(Properties.Artist.columnName);
        stmt.bindString(index++, artist != null ? artist: "");
 
        String music_url = values.getAsString(Properties.Music_url.columnName);
        stmt.bindString(index++, music_url != null ? music_url: "");
 
        String album = values.getAsString(Properties.Album.columnName);
        stmt.bindString(index++, album != null ? album: "");
 
        String lyric_url = values.getAsString(Properties.Lyric_url.columnName);
        stmt.bindString(index++, lyric_url !=null ? lyric_url: "");
 
        String file_size = values.getAsString(Properties.File_size.columnName);
        stmt.bindString(index++, file_size != null ? file_size: "");
 
        // CUST_RANK is nullable
        Long cust_rank = values.getAsLong(Properties.Cust_rank.columnName);
        if (cust_rank != null) {
            stmt.bindLong(index++, cust_rank);
        } else {
            stmt.bindNull(index++);
        }
 
        stmt.bindLong(index++, values.getAsLong(Properties.Created_at.columnName));
 
        stmt.bindLong(index++, values.getAsLong(Properties.Updated_at.columnName));
 
        // the id fills the _ID of each sub-select that keeps the stored local columns
        stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));

        stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));

        stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));

        stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));

        stmt.bindLong(index++, values.getAsLong(Properties.Id.columnName));
        
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Music entity) {
        // The statement is reused, so clearing matters: when cust_rank is null, parameter 8 is
        // skipped below and must stay NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        // Android's bindString throws IllegalArgumentException on null, so this string and the
        // five after it must be non-null; both dates must be non-null too, since getTime is called
        // on them.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getArtist());
        stmt.bindString(4, entity.getMusic_url());
        stmt.bindString(5, entity.getAlbum());
        stmt.bindString(6, entity.getLyric_url());
        stmt.bindString(7, entity.getFile_size());
 
        Long cust_rank = entity.getCust_rank();
        if (cust_rank != null) {
            stmt.bindLong(8, cust_rank);
        }
        stmt.bindLong(9, entity.getCreated_at().getTime());
        stmt.bindLong(10, entity.getUpdated_at().getTime());
        stmt.bindLong(11, entity.getDownload_id());
        stmt.bindLong(12, entity.getDownload_status());
        stmt.bindLong(13, entity.getDownload_progress());
        stmt.bindLong(14, entity.getQuery_id());
        // The boolean is stored as 1 or 0 in the INTEGER column; readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(15, entity.getIs_favoured() ? 1L : 0L);
    }

    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(Music entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Tells AbstractDao that Music objects take new values in place, matching the setter-based
     * readEntity and updateKeyAfterInsert below.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Offset is the cursor column where this entity's fifteen columns start, so the same code
     * reads a plain query at offset 0 or a joined row further along. Example: at offset 3,
     * cust_rank comes from column 10 and becomes null when that column is SQL NULL.
     */
    @Override
    public Music readEntity(Cursor cursor, int offset) {
        Music entity = new Music( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // artist
            cursor.getString(offset + 3), // music_url
            cursor.getString(offset + 4), // album
            cursor.getString(offset + 5), // lyric_url
            cursor.getString(offset + 6), // file_size
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // cust_rank
            new Date(cursor.getLong(offset + 8)), // created_at
            new Date(cursor.getLong(offset + 9)), // updated_at
            cursor.getLong(offset + 10), // download_id
            cursor.getInt(offset + 11), // download_status
            cursor.getInt(offset + 12), // download_progress
            cursor.getLong(offset + 13), // query_id
            cursor.getShort(offset + 14) != 0 // is_favoured
        );
        return entity;
    }
     
    /**
     * Same mapping as the constructor-based overload, but it refreshes an existing object in
     * place; keep both in step when columns change.
     */
    @Override
    public void readEntity(Cursor cursor, Music entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setArtist(cursor.getString(offset + 2));
        entity.setMusic_url(cursor.getString(offset + 3));
        entity.setAlbum(cursor.getString(offset + 4));
        entity.setLyric_url(cursor.getString(offset + 5));
        entity.setFile_size(cursor.getString(offset + 6));
        entity.setCust_rank(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCreated_at(new Date(cursor.getLong(offset + 8)));
        entity.setUpdated_at(new Date(cursor.getLong(offset + 9)));
        entity.setDownload_id(cursor.getLong(offset + 10));
        entity.setDownload_status(cursor.getInt(offset + 11));
        entity.setDownload_progress(cursor.getInt(offset + 12));
        entity.setQuery_id(cursor.getLong(offset + 13));
        entity.setIs_favoured(cursor.getShort(offset + 14) != 0);
     }
    
    /**
     * _id is an INTEGER PRIMARY KEY, so SQLite's row id is the _id value, and it is written back
     * into the entity after the insert.
     */
    @Override
    protected Long updateKeyAfterInsert(Music entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * The key is the first of the entity's columns, found at offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }
}
