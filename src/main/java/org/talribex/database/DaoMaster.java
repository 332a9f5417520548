/*
 * Ties the talribex database schema together for greenDAO. The constructor registers twelve DAO
 * classes so sessions can be built from their configurations, and static helpers create, clear or
 * drop every table by calling each DAO in one fixed order. OpenHelper creates all tables when
 * Android first creates the database file. DevOpenHelper handles any version change by dropping
 * every table and creating it again, which discards all stored rows.
 */
package org.talribex.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final String DATABASE_NAME = "talribex-db1";

    /**
     * Passed to SQLiteOpenHelper; changing it makes Android call onUpgrade on existing databases,
     * which in DevOpenHelper wipes all data.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        OfferingCategoryDao.createTable(db, ifNotExists);
        OfferingDao.createTable(db, ifNotExists);
        BuddhaDao.createTable(db, ifNotExists);
        buddhaOfferingDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        MusicDao.createTable(db, ifNotExists);
        MonkDao.createTable(db, ifNotExists);
        BookDao.createTable(db, ifNotExists);
        ImageDao.createTable(db, ifNotExists);
        SyllabusDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
        FosssDao.createTable(db, ifNotExists);
    }
    
    /** delete all data of table using DAOs. */
    public static void deleteAllTablesData(ContentResolver db) {
        // Clearing goes through each DAO's content URI via the ContentResolver rather than a
        // database handle, so observers of those URIs are involved in each delete.
        OfferingCategoryDao.deleteTableData(db);
        OfferingDao.deleteTableData(db);
        BuddhaDao.deleteTableData(db);
        buddhaOfferingDao.deleteTableData(db);
        UserDao.deleteTableData(db);
        MusicDao.deleteTableData(db);
        MonkDao.deleteTableData(db);
        BookDao.deleteTableData(db);
        ImageDao.deleteTableData(db);
        SyllabusDao.deleteTableData(db);
        NoticeDao.deleteTableData(db);
        FosssDao.deleteTableData(db);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        OfferingCategoryDao.dropTable(db, ifExists);
        OfferingDao.dropTable(db, ifExists);
        BuddhaDao.dropTable(db, ifExists);
        buddhaOfferingDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        MusicDao.dropTable(db, ifExists);
        MonkDao.dropTable(db, ifExists);
        BookDao.dropTable(db, ifExists);
        ImageDao.dropTable(db, ifExists);
        SyllabusDao.dropTable(db, ifExists);
        NoticeDao.dropTable(db, ifExists);
        FosssDao.dropTable(db, ifExists);
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a missing table does not stop the drop, and onCreate then
            // rebuilds the tables as empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // The schema version given to Android is fixed here, so every subclass uses
            // SCHEMA_VERSION.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a new database, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }
    
    /** Creates a new DAO master for the given SQLite database.*/
    public DaoMaster(SQLiteDatabase db) {
        // Each registration builds the DAO's configuration into daoConfigMap, which newSession
        // hands to every session it creates.
        super(db, SCHEMA_VERSION);
        registerDaoClass(OfferingCategoryDao.class);
        registerDaoClass(OfferingDao.class);
        registerDaoClass(BuddhaDao.class);
        registerDaoClass(buddhaOfferingDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(MusicDao.class);
        registerDaoClass(MonkDao.class);
        registerDaoClass(BookDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(SyllabusDao.class);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(FosssDao.class);
    }
    
    /** Creates a new session.*/
    @Override
    public DaoSession newSession() {
        // With the Session identity scope, loading the same row twice in one session returns the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /** Creates a new session.*/
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
