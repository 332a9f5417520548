/*
 * Exposes twelve SQLite tables through the Android content provider interface, with one list URI
 * and one numeric item URI per table under CONTENT_URI. Every entry point matches the URI with
 * sURIMatcher, picks the table from the matched code, and runs the operation on the database that
 * getDatabase() takes from the injected DaoSession. Item URIs add an equality test on the table's
 * id column to the caller's selection, while list URIs pass the selection through unchanged.
 * Writes notify the ContentResolver on the request URI (insert and bulkInsert only when something
 * was added), and query registers its cursor on that URI so listeners see those changes.
 * applyBatch runs a list of operations, which call back into insert, update and delete, inside one
 * database transaction, and bulkInsert reuses one compiled statement for all rows of a call.
 */
package org.talribex.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;

import de.greenrobot.dao.DaoLog;

import java.util.ArrayList;

import roboguice.content.RoboContentProvider;

/**
 * Routes each content URI to a table by matched code. The database itself is owned by the
 * DaoSession, so this provider only borrows it per call through getDatabase() and never opens or
 * closes it.
 */
public class EntityContentProvider extends RoboContentProvider {
    /**
     * Resolves to "EntityContentProvider" and tags the debug lines written by bulkInsert.
     */
    private static final String LOG_TAG = EntityContentProvider.class.getSimpleName();
    /**
     * Compile-time constant that guards the Log.d calls in bulkInsert; while it is true, each
     * bulkInsert logs the matched code on entry and the row count at the end of every matched
     * case.
     */
    private static final boolean ACTIVATE_ALL_LOGS = true;
    // database
    private DaoMaster daoMaster;
    /**
     * Filled in by RoboGuice during super.onCreate(); onCreate and getDatabase both throw
     * IllegalStateException when it is still null, so every database access depends on this
     * injection having happened.
     */
    @Inject
    private DaoSession daoSession;
    private SQLiteDatabase db;
    //  authority is the symbolic name for your provider
    // To avoid conflicts with other providers, you should use
    // Internet domain ownership (in reverse) as the basis of your provider authority.
    public static final String AUTHORITY = "org.fenvezo.database."
            + "provider";
    // create content URIs from the authority by appending path to database table
    public static final String BASE_PATH = "talribex";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH);
    // a content URI pattern matches content URIs using wildcard characters:
    // *: Matches a string of any valid characters of any length.
    // #: Matches a string of numeric characters of any length.
    private static final int OFFERING_CATEGORY_LIST = 0;
    /**
     * Codes come in pairs per table: an even code for the list path and the next odd code for the
     * "/#" item path, all distinct so the switches in every method can tell them apart.
     * UriMatcher.NO_MATCH is -1, so code 0 for the OFFERING_CATEGORY list is a real match, not a
     * failure.
     */
    private static final int OFFERING_CATEGORY_ID = 1;

    private static final int OFFERING_LIST = 2;
    private static final int OFFERING_ID = 3;

    private static final int BUDDHA_LIST = 4;
    private static final int BUDDHA_ID = 5;

    private static final int BUDDHA_OFFERING_LIST = 6;
    private static final int BUDDHA_OFFERING_ID = 7;

    private static final int USER_LIST = 8;
    private static final int USER_ID = 9;

    private static final int MUSIC_LIST = 10;
    private static final int MUSIC_ID = 11;

    private static final int MONK_LIST = 12;
    private static final int MONK_ID = 13;

    private static final int BOOK_LIST = 14;
    private static final int BOOK_ID = 15;

    private static final int IMAGE_LIST = 16;
    private static final int IMAGE_ID = 17;

    private static final int SYLLABUS_LIST = 18;
    private static final int SYLLABUS_ID = 19;

    private static final int NOTICE_LIST = 20;
    private static final int NOTICE_ID = 21;

    private static final int FOSSS_LIST = 22;
    private static final int FOSSS_ID = 23;

    /**
     * The root node is built with NO_MATCH, so the bare CONTENT_URI ".../talribex" with no table
     * segment matches nothing and every method throws IllegalArgumentException for it.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The "#" wildcard matches digits only, so ".../talribex/BOOK/42" maps to BOOK_ID.
        // ".../talribex/BOOK/abc" gets NO_MATCH, and every method throws IllegalArgumentException for
        // it. Path segments are case-sensitive and, in this class, equal the table names passed to
        // SQLite.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "OFFERING_CATEGORY", OFFERING_CATEGORY_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "OFFERING_CATEGORY" + "/#", OFFERING_CATEGORY_ID);
        // UriMatcher compares each literal segment whole, so "BUDDHA" and "BUDDHA_OFFERING" below
        // are separate patterns even though one name starts with the other.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "OFFERING", OFFERING_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "OFFERING" + "/#", OFFERING_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "BUDDHA", BUDDHA_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "BUDDHA" + "/#", BUDDHA_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "BUDDHA_OFFERING", BUDDHA_OFFERING_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "BUDDHA_OFFERING" + "/#", BUDDHA_OFFERING_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "USER", USER_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "USER" + "/#", USER_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "MUSIC", MUSIC_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "MUSIC" + "/#", MUSIC_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "MONK", MONK_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "MONK" + "/#", MONK_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "BOOK", BOOK_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "BOOK" + "/#", BOOK_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "IMAGE", IMAGE_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "IMAGE" + "/#", IMAGE_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "SYLLABUS", SYLLABUS_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "SYLLABUS" + "/#", SYLLABUS_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "NOTICE", NOTICE_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "NOTICE" + "/#", NOTICE_ID);
        // Adding a table means registering both its list and "/#" patterns here, declaring its
        // code pair above, and adding cases to bulkInsert, delete, getType, insert, query and
        // update; a table left out of one of those switches throws IllegalArgumentException in
        // that method only.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "FOSSS", FOSSS_LIST);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "FOSSS" + "/#", FOSSS_ID);
    }

    /**
     * Resolves to "vnd.android.cursor.item/talribex". All twelve tables share the subtype "talribex", so
     * a MIME type tells a single row from a list but not which table it belongs to.
     */
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + BASE_PATH;

    /**
     * Resolves to "vnd.android.cursor.dir/talribex" and is returned for every list URI.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + BASE_PATH;

    /**
     * Runs every ContentProviderOperation in order against this provider, so each one lands in
     * insert, update, delete or query here. The batch shares the transaction opened below because
     * all those methods use the same DaoSession database. When any apply throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the open transaction back; the
     * exception then reaches the caller and no results array is returned.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // Taken through getDatabase() so a provider whose DaoSession was never injected fails with
        // IllegalStateException before any transaction is opened.
        SQLiteDatabase db = getDatabase();

        db.beginTransaction(); // the whole applyBatch is one transaction
        try {
            // An empty list gives a zero-length results array, an empty loop, and a committed
            // empty transaction.
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing the results array and the index lets an operation read values produced
                // by earlier ones, for example the new row URI returned by insert at index 0 used
                // as a back-reference by the operation at index 1; results filled so far are
                // therefore always for lower indexes only.
                results[i] = operations.get(i).apply(this, results, i);
                db.yieldIfContendedSafely(); // lets other threads use the database if they are waiting for it
            }
            // Reached only when every operation returned without throwing; without this mark
            // endTransaction in the finally block discards the work.
            db.setTransactionSuccessful();

            return results;
        } finally {
            // Runs on both the success and the failure path, so the transaction opened above is
            // always closed before applyBatch returns or throws.
            db.endTransaction();
        }
    }

    /**
     * Inserting multiple rows into db.
     * <p/>
     * The operations are performed within a transaction so that if any of them fails, all the changes are rolled
     * back.<br>
     * This code compiles an SQL statement and executes it multiple times with different arguments in a loop.<br>
     * This is more efficient since it reduces the parsing overhead on the SQLite engine. The bindings are cleared
     * with {@link SQLiteStatement#clearBindings()} before the statement is reused with a new set of values, and the
     * statement is released with {@link SQLiteStatement#close()} after the loop.
     *
     * @param uri    The URI to insert into.
     * @param values An array of sets of column_name/value pairs to add to the database
     * @return The number of values inserted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Only list URIs are accepted here; an item URI such as ".../talribex/BOOK/5" reaches the
        // default case and throws. Rows go in through a compiled statement rather than insert(),
        // so observers get one change for the whole call instead of one per row.
        int uriType = sURIMatcher.match(uri);
        // Assigned in every case that does not throw, which is why the notify and return after the
        // finally block may read it; the default case leaves the method by throwing.
        int numberInserted;
        // A null values array throws NullPointerException at the first for loop, inside the
        // transaction, so the finally block still closes it with nothing written.
        SQLiteDatabase db = getDatabase();
        if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + ", match is " + uriType);
        // Makes the operations atomic by enclosing them into a transaction
        db.beginTransaction();
        // Everything from here to the matching finally runs inside the transaction opened above;
        // any exception before a case's setTransactionSuccessful leaves that flag unset and
        // endTransaction rolls back every row of this call.
        try {
            SQLiteStatement insertStmt;
            switch (uriType) {
                case OFFERING_CATEGORY_LIST: {
                    // The insert SQL comes from the DAO class and is compiled once per call; the
                    // loop then hands the compiled statement and one ContentValues at a time to
                    // the DAO's bindValuesInBulkInsert before each execute.
                    insertStmt = db.compileStatement(OfferingCategoryDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        OfferingCategoryDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    // Placed after the loop so a row whose execute throws, for example on a
                    // constraint failure, skips it and the rows already executed in this call are
                    // rolled back with it.
                    db.setTransactionSuccessful();
                    // SQLiteStatement.execute returns nothing per row, so the count is the number
                    // of ContentValues given; for an array of 3 the method returns 3 once all
                    // three executes finish without throwing, and for an empty array it returns 0.
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case OFFERING_LIST: {
                    // Same compile, bind, execute and clear sequence as the OFFERING_CATEGORY
                    // case, with the statement and binder from OfferingDao.
                    insertStmt = db.compileStatement(OfferingDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        OfferingDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case BUDDHA_LIST: {
                    // Same sequence with BuddhaDao; the returned count again equals values.length
                    // once the loop completes.
                    insertStmt = db.compileStatement(BuddhaDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        BuddhaDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case BUDDHA_OFFERING_LIST: {
                    // Uses buddhaOfferingDao as written for both the insert SQL and the binder,
                    // following the same sequence as the other cases.
                    insertStmt = db.compileStatement(buddhaOfferingDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        buddhaOfferingDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case USER_LIST: {
                    // Same sequence with UserDao for the USER table.
                    insertStmt = db.compileStatement(UserDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        UserDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case MUSIC_LIST: {
                    // Same sequence with MusicDao; a call with an empty array still compiles and
                    // closes the statement and commits an empty transaction.
                    insertStmt = db.compileStatement(MusicDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        MusicDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case MONK_LIST: {
                    // Same sequence with MonkDao for the MONK table.
                    insertStmt = db.compileStatement(MonkDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        MonkDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case BOOK_LIST: {
                    // Same sequence with BookDao; for example three book rows posted to
                    // ".../talribex/BOOK" give one compiled statement executed three times and a
                    // return of 3.
                    insertStmt = db.compileStatement(BookDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        BookDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case IMAGE_LIST: {
                    // Same sequence with ImageDao for the IMAGE table.
                    insertStmt = db.compileStatement(ImageDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        ImageDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case SYLLABUS_LIST: {
                    // Same sequence with SyllabusDao for the SYLLABUS table.
                    insertStmt = db.compileStatement(SyllabusDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        SyllabusDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case NOTICE_LIST: {
                    // Same sequence with NoticeDao for the NOTICE table.
                    insertStmt = db.compileStatement(NoticeDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        NoticeDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                case FOSSS_LIST: {
                    // Same sequence with FosssDao for the FOSSS table.
                    insertStmt = db.compileStatement(FosssDao.getBulkInsertString());
                    for (ContentValues value : values) {
                        FosssDao.bindValuesInBulkInsert(insertStmt, value);
                        insertStmt.execute();
                        insertStmt.clearBindings();
                    }
                    insertStmt.close();

                    db.setTransactionSuccessful();
                    numberInserted = values.length;
                    if(ACTIVATE_ALL_LOGS) Log.d(LOG_TAG, "bulkInsert: uri=" + uri + " | nb inserts : " + numberInserted);
                    break;
                }
                // Reached for item URIs, unknown tables and the bare CONTENT_URI; the exception is
                // thrown inside the try, so the finally block still ends the transaction, which
                // commits nothing because no row was executed.
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            // Ends the transaction on every path; it commits only when the matched case marked it
            // successful, otherwise the rows of this call are discarded.
            db.endTransaction();
        }
        // Runs after the transaction has ended, so observers that requery see the committed rows;
        // an empty array returns 0 without any notification.
        if (numberInserted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return numberInserted;
    }

    /**
     * Deletes from the matched table and returns the row count from SQLiteDatabase.delete. List
     * URIs use the caller's selection as is, and item URIs restrict it to the id taken from the
     * URI. The change is notified on the request URI even when no row was removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // The match is read before any database call, but getDatabase() on the next line runs
        // first, so a missing DaoSession is reported before an unknown URI.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = getDatabase();
        int rowsDeleted;
        // Shared by all item cases; it only ever holds the digits matched by "#", such as "42" for
        // ".../talribex/USER/42".
        String id;
        switch (uriType) {

            // With a null selection SQLiteDatabase.delete removes every row of the table and
            // returns how many it removed.
            case OFFERING_CATEGORY_LIST:
                rowsDeleted = db.delete("OFFERING_CATEGORY", selection,
                        selectionArgs);
                break;
            case OFFERING_CATEGORY_ID:
                // For ".../talribex/OFFERING_CATEGORY/9" this is "9"; the "#" wildcard guarantees
                // digits only, so it is pasted straight into the where clause as a number.
                id = uri.getLastPathSegment();
                // TextUtils.isEmpty is true for both null and "", and in that branch selectionArgs
                // are dropped because the where clause is only the id test, which has no
                // placeholders.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("OFFERING_CATEGORY",
                            OfferingCategoryDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    // For id 9 and selection "NAME=?" the where clause becomes "<id column>=9 and
                    // NAME=?" with selectionArgs bound to the "?". The selection is appended
                    // without parentheses, so SQL precedence applies: "A or B" becomes "<id
                    // column>=9 and A or B", where the id test binds only to A.
                    rowsDeleted = db.delete("OFFERING_CATEGORY",
                            OfferingCategoryDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case OFFERING_LIST:
                rowsDeleted = db.delete("OFFERING", selection,
                        selectionArgs);
                break;
            // Same list and item handling for OFFERING, with the id column taken from
            // OfferingDao.Properties.
            case OFFERING_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("OFFERING",
                            OfferingDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("OFFERING",
                            OfferingDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case BUDDHA_LIST:
                rowsDeleted = db.delete("BUDDHA", selection,
                        selectionArgs);
                break;
            // Same handling for BUDDHA; an item URI such as ".../talribex/BUDDHA/3" with an empty
            // selection deletes at most the one row whose id is 3.
            case BUDDHA_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("BUDDHA",
                            BuddhaDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("BUDDHA",
                            BuddhaDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case BUDDHA_OFFERING_LIST:
                rowsDeleted = db.delete("BUDDHA_OFFERING", selection,
                        selectionArgs);
                break;
            // Same handling for BUDDHA_OFFERING, reading the id column from buddhaOfferingDao as
            // written.
            case BUDDHA_OFFERING_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("BUDDHA_OFFERING",
                            buddhaOfferingDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("BUDDHA_OFFERING",
                            buddhaOfferingDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case USER_LIST:
                rowsDeleted = db.delete("USER", selection,
                        selectionArgs);
                break;
            // Same handling for USER with UserDao's id column.
            case USER_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("USER",
                            UserDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("USER",
                            UserDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case MUSIC_LIST:
                rowsDeleted = db.delete("MUSIC", selection,
                        selectionArgs);
                break;
            // Same handling for MUSIC with MusicDao's id column.
            case MUSIC_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("MUSIC",
                            MusicDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("MUSIC",
                            MusicDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case MONK_LIST:
                rowsDeleted = db.delete("MONK", selection,
                        selectionArgs);
                break;
            // Same handling for MONK with MonkDao's id column.
            case MONK_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("MONK",
                            MonkDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("MONK",
                            MonkDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case BOOK_LIST:
                rowsDeleted = db.delete("BOOK", selection,
                        selectionArgs);
                break;
            // Same handling for BOOK; a call on ".../talribex/BOOK/42" with selection "TITLE=?"
            // and args ["x"] deletes row 42 only when its TITLE is "x", returning 1 or 0.
            case BOOK_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("BOOK",
                            BookDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("BOOK",
                            BookDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case IMAGE_LIST:
                rowsDeleted = db.delete("IMAGE", selection,
                        selectionArgs);
                break;
            // Same handling for IMAGE with ImageDao's id column.
            case IMAGE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("IMAGE",
                            ImageDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("IMAGE",
                            ImageDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case SYLLABUS_LIST:
                rowsDeleted = db.delete("SYLLABUS", selection,
                        selectionArgs);
                break;
            // Same handling for SYLLABUS with SyllabusDao's id column.
            case SYLLABUS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("SYLLABUS",
                            SyllabusDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("SYLLABUS",
                            SyllabusDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case NOTICE_LIST:
                rowsDeleted = db.delete("NOTICE", selection,
                        selectionArgs);
                break;
            // Same handling for NOTICE with NoticeDao's id column.
            case NOTICE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("NOTICE",
                            NoticeDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("NOTICE",
                            NoticeDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            case FOSSS_LIST:
                rowsDeleted = db.delete("FOSSS", selection,
                        selectionArgs);
                break;
            // Same handling for FOSSS with FosssDao's id column.
            case FOSSS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("FOSSS",
                            FosssDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsDeleted = db.delete("FOSSS",
                            FosssDao.Properties.Id.columnName + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;

            // Item or list paths for tables that were not registered, and the bare CONTENT_URI,
            // end here before any row is touched and before any notification.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies on the request URI itself, so an item delete notifies ".../talribex/BOOK/42"
        // and a list delete ".../talribex/BOOK"; it runs even when rowsDeleted is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Use this as the standard way to obtain a {@link SQLiteDatabase}, rather than using the DAO SQLiteOpenHelper
     * db.
     */
    protected SQLiteDatabase getDatabase() {
        // A null session means RoboGuice injection did not run or failed; failing here turns a
        // later NullPointerException on the database into a clear IllegalStateException.
        if (daoSession == null) {
            throw new IllegalStateException(
                    "DaoSession must be set during content provider is active");
        }
        // Every query, insert, update, delete and batch in this class goes through this call, so
        // they all share the DaoSession's single database and its transactions.
        return daoSession.getDatabase();
    }

    /**
     * Answers from the URI alone without touching the database: for example ".../talribex/BOOK"
     * gives CONTENT_TYPE and ".../talribex/BOOK/5" gives CONTENT_ITEM_TYPE. It is final, so
     * subclasses cannot change the mapping.
     */
    @Override
    public final String getType(Uri uri) {
        String type;
        switch (sURIMatcher.match(uri)) {
            case OFFERING_CATEGORY_LIST:
            case OFFERING_LIST:
            case BUDDHA_LIST:
            case BUDDHA_OFFERING_LIST:
            case USER_LIST:
            case MUSIC_LIST:
            case MONK_LIST:
            case BOOK_LIST:
            case IMAGE_LIST:
            case SYLLABUS_LIST:
            case NOTICE_LIST:
            case FOSSS_LIST:
                // Every one of the twelve list codes falls through to this single assignment.
                type = CONTENT_TYPE;
                break;

            case OFFERING_CATEGORY_ID:
            case OFFERING_ID:
            case BUDDHA_ID:
            case BUDDHA_OFFERING_ID:
            case USER_ID:
            case MUSIC_ID:
            case MONK_ID:
            case BOOK_ID:
            case IMAGE_ID:
            case SYLLABUS_ID:
            case NOTICE_ID:
            case FOSSS_ID:
                // Every one of the twelve item codes falls through to this single assignment.
                type = CONTENT_ITEM_TYPE;
                break;

            default:
                // Unlike the other methods, getType never calls getDatabase(), so an unknown URI
                // is reported here even when no DaoSession was injected.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    /**
     * Inserts one row into the table named by a list URI and returns the new row's URI, built by
     * appending the row id SQLiteDatabase.insert returned; it returns null when that id is -1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Holds the id SQLiteDatabase.insert returns, which is -1 when the insert fails and the
        // new row id otherwise.
        long id;
        String newPath;
        // Only the twelve list codes are handled below; every item code falls to the default case
        // and throws.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {

            case OFFERING_CATEGORY_LIST:
                // insert accepts list URIs only; an item URI such as ".../talribex/BOOK/3" reaches
                // the default case and throws. nullColumnHack is null, so an empty values set
                // cannot be inserted, and SQLiteDatabase.insert returns -1 rather than throwing.
                id = getDatabase().insert("OFFERING_CATEGORY", null, values);
                // For a new row id of 7 this is the list uri with "/7" appended, the new row's uri.
                newPath = uri + "/" + id;
                break;
            // Same insert and path building as the OFFERING_CATEGORY case, for the OFFERING table.
            case OFFERING_LIST:
                id = getDatabase().insert("OFFERING", null, values);
                newPath = uri + "/" + id;
                break;
            case BUDDHA_LIST:
                id = getDatabase().insert("BUDDHA", null, values);
                newPath = uri + "/" + id;
                break;
            case BUDDHA_OFFERING_LIST:
                id = getDatabase().insert("BUDDHA_OFFERING", null, values);
                newPath = uri + "/" + id;
                break;
            // For the USER table; a returned id of 12 on ".../talribex/USER" gives
            // ".../talribex/USER/12", which the item patterns above match.
            case USER_LIST:
                id = getDatabase().insert("USER", null, values);
                newPath = uri + "/" + id;
                break;
            case MUSIC_LIST:
                id = getDatabase().insert("MUSIC", null, values);
                newPath = uri + "/" + id;
                break;
            case MONK_LIST:
                id = getDatabase().insert("MONK", null, values);
                newPath = uri + "/" + id;
                break;
            // Same insert for BOOK; a null values set passed with the null nullColumnHack gives -1
            // and therefore a null result rather than an exception.
            case BOOK_LIST:
                id = getDatabase().insert("BOOK", null, values);
                newPath = uri + "/" + id;
                break;
            case IMAGE_LIST:
                id = getDatabase().insert("IMAGE", null, values);
                newPath = uri + "/" + id;
                break;
            case SYLLABUS_LIST:
                id = getDatabase().insert("SYLLABUS", null, values);
                newPath = uri + "/" + id;
                break;
            case NOTICE_LIST:
                id = getDatabase().insert("NOTICE", null, values);
                newPath = uri + "/" + id;
                break;
            // Same insert for FOSSS, the last registered table.
            case FOSSS_LIST:
                id = getDatabase().insert("FOSSS", null, values);
                newPath = uri + "/" + id;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A failed insert (-1) adds no row, so nothing is notified and no uri is returned.
        if (id == -1) {
            return null;
        }
        // Notifies on the list URI that was passed in rather than the new row's URI, and only
        // after a successful insert.
        getContext().getContentResolver().notifyChange(uri, null);
        // The string built in the matched case is parsed only here, after the -1 check, so a
        // failed insert never yields a URI ending in "/-1".
        return Uri.parse(newPath);
    }

    /**
     * Runs when the system creates the provider; returning true reports it as ready, and throwing
     * here stops the provider from starting at all.
     */
    @Override
    public boolean onCreate() {
        // Must come first: the check on the next line relies on super.onCreate() having filled in
        // the injected DaoSession.
        super.onCreate();
        if (daoSession == null) {
            throw new IllegalStateException(
                    "DaoSession must be set before content provider is created");
        }
        // Logs through the DAO library's logger, not LOG_TAG, and is written regardless of
        // ACTIVATE_ALL_LOGS.
        DaoLog.d("Content Provider started: " + CONTENT_URI);
        // Every path that gets this far has a session, so the provider always reports success once
        // the check has passed.
        return true;
    }

    /**
     * @param uri           the URI to query.
     * @param projection    list of columns to put into the cursor, or all columns if not provided.
     * @param selection     selection criteria to apply. When null, matches all db records.
     * @param selectionArgs selection args. May include ?s, which gets replaced by the values from selectionArgs, in
     *                      order that they appear in the selection. The values will be bound as Strings.
     * @param sortOrder     how the rows in the cursor should be sorted.
     * @return the Cursor or null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Set the table
        int uriType = sURIMatcher.match(uri);
        // Each case only sets the table and, for item URIs, the id condition; the caller's
        // selection, arguments and sort order are applied later by queryBuilder.query.
        switch (uriType) {

            case OFFERING_CATEGORY_LIST:
                queryBuilder.setTables("OFFERING_CATEGORY");
                break;
            // For an item URI the builder keeps this id test apart from the caller's selection and
            // joins them as "(<id column>=7) AND (selection)", so unlike delete and update an "A
            // or B" selection here stays limited to the one id.
            case OFFERING_CATEGORY_ID:
                queryBuilder.setTables("OFFERING_CATEGORY");
                // Adding the ID to the original query
                queryBuilder.appendWhere(OfferingCategoryDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case OFFERING_LIST:
                queryBuilder.setTables("OFFERING");
                break;
            // Same table and id handling for OFFERING.
            case OFFERING_ID:
                queryBuilder.setTables("OFFERING");
                // Adding the ID to the original query
                queryBuilder.appendWhere(OfferingDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case BUDDHA_LIST:
                queryBuilder.setTables("BUDDHA");
                break;
            case BUDDHA_ID:
                queryBuilder.setTables("BUDDHA");
                // Adding the ID to the original query
                queryBuilder.appendWhere(BuddhaDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case BUDDHA_OFFERING_LIST:
                queryBuilder.setTables("BUDDHA_OFFERING");
                break;
            // Same handling for BUDDHA_OFFERING, reading the id column from buddhaOfferingDao as
            // written.
            case BUDDHA_OFFERING_ID:
                queryBuilder.setTables("BUDDHA_OFFERING");
                // Adding the ID to the original query
                queryBuilder.appendWhere(buddhaOfferingDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case USER_LIST:
                queryBuilder.setTables("USER");
                break;
            case USER_ID:
                queryBuilder.setTables("USER");
                // Adding the ID to the original query
                queryBuilder.appendWhere(UserDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case MUSIC_LIST:
                queryBuilder.setTables("MUSIC");
                break;
            // Same handling for MUSIC; a list query with null projection and null selection
            // returns every column of every row.
            case MUSIC_ID:
                queryBuilder.setTables("MUSIC");
                // Adding the ID to the original query
                queryBuilder.appendWhere(MusicDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case MONK_LIST:
                queryBuilder.setTables("MONK");
                break;
            case MONK_ID:
                queryBuilder.setTables("MONK");
                // Adding the ID to the original query
                queryBuilder.appendWhere(MonkDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case BOOK_LIST:
                queryBuilder.setTables("BOOK");
                break;
            // Same handling for BOOK; ".../talribex/BOOK/42" with selection "TITLE=?" yields a
            // cursor with at most row 42, and only if its TITLE matches.
            case BOOK_ID:
                queryBuilder.setTables("BOOK");
                // Adding the ID to the original query
                queryBuilder.appendWhere(BookDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case IMAGE_LIST:
                queryBuilder.setTables("IMAGE");
                break;
            case IMAGE_ID:
                queryBuilder.setTables("IMAGE");
                // Adding the ID to the original query
                queryBuilder.appendWhere(ImageDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case SYLLABUS_LIST:
                queryBuilder.setTables("SYLLABUS");
                break;
            // Same handling for SYLLABUS with SyllabusDao's id column.
            case SYLLABUS_ID:
                queryBuilder.setTables("SYLLABUS");
                // Adding the ID to the original query
                queryBuilder.appendWhere(SyllabusDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case NOTICE_LIST:
                queryBuilder.setTables("NOTICE");
                break;
            case NOTICE_ID:
                queryBuilder.setTables("NOTICE");
                // Adding the ID to the original query
                queryBuilder.appendWhere(NoticeDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            case FOSSS_LIST:
                queryBuilder.setTables("FOSSS");
                break;
            // Same handling for FOSSS with FosssDao's id column.
            case FOSSS_ID:
                queryBuilder.setTables("FOSSS");
                // Adding the ID to the original query
                queryBuilder.appendWhere(FosssDao.Properties.Id.columnName + "="
                        + uri.getLastPathSegment());
                break;

            // Thrown before getDatabase() is called, so for an unknown URI query reports the URI
            // even when no DaoSession was injected.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Fetched only after the table is known, because the builder needs it only at execution
        // time.
        SQLiteDatabase db = getDatabase();
        // groupBy and having are always null, so callers can shape results only through
        // projection, selection, selectionArgs and sortOrder.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Make sure that potential listeners are getting notified
        if (cursor != null && !this.isTemporary()) {
            // Ties the cursor to the request URI, so a later notifyChange on that URI from insert,
            // update, delete or bulkInsert tells its owner to requery; it is skipped when the
            // provider reports itself as temporary.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Updates the matched table with values and returns the row count from SQLiteDatabase.update,
     * using the same list and item rules as delete: list URIs pass the selection through, item
     * URIs add the id test. The change is notified on the request URI even when no row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = getDatabase();
        int rowsUpdated;
        // Shared by all item cases and holds only the digits matched by "#".
        String id;
        switch (uriType) {

            // A null selection updates every row of the table; a null or empty values set makes
            // SQLiteDatabase.update throw IllegalArgumentException before any row changes.
            case OFFERING_CATEGORY_LIST:
                rowsUpdated = db.update("OFFERING_CATEGORY", values, selection,
                        selectionArgs);
                break;
            // For ".../talribex/OFFERING_CATEGORY/4" with an empty selection only row 4 is updated
            // and the result is 1 or 0; with a non-empty selection the clause is "<id column>=4
            // and selection", appended without parentheses as in delete.
            case OFFERING_CATEGORY_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("OFFERING_CATEGORY", values,
                            OfferingCategoryDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("OFFERING_CATEGORY", values,
                            OfferingCategoryDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case OFFERING_LIST:
                rowsUpdated = db.update("OFFERING", values, selection,
                        selectionArgs);
                break;
            // Same list and item handling for OFFERING with OfferingDao's id column.
            case OFFERING_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("OFFERING", values,
                            OfferingDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("OFFERING", values,
                            OfferingDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case BUDDHA_LIST:
                rowsUpdated = db.update("BUDDHA", values, selection,
                        selectionArgs);
                break;
            // Same handling for BUDDHA with BuddhaDao's id column.
            case BUDDHA_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("BUDDHA", values,
                            BuddhaDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("BUDDHA", values,
                            BuddhaDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case BUDDHA_OFFERING_LIST:
                rowsUpdated = db.update("BUDDHA_OFFERING", values, selection,
                        selectionArgs);
                break;
            // Same handling for BUDDHA_OFFERING, reading the id column from buddhaOfferingDao as
            // written.
            case BUDDHA_OFFERING_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("BUDDHA_OFFERING", values,
                            buddhaOfferingDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("BUDDHA_OFFERING", values,
                            buddhaOfferingDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case USER_LIST:
                rowsUpdated = db.update("USER", values, selection,
                        selectionArgs);
                break;
            // Same handling for USER; selectionArgs given with an empty selection are ignored
            // because null is passed in their place.
            case USER_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("USER", values,
                            UserDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("USER", values,
                            UserDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case MUSIC_LIST:
                rowsUpdated = db.update("MUSIC", values, selection,
                        selectionArgs);
                break;
            // Same handling for MUSIC with MusicDao's id column.
            case MUSIC_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("MUSIC", values,
                            MusicDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("MUSIC", values,
                            MusicDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case MONK_LIST:
                rowsUpdated = db.update("MONK", values, selection,
                        selectionArgs);
                break;
            // Same handling for MONK with MonkDao's id column.
            case MONK_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("MONK", values,
                            MonkDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("MONK", values,
                            MonkDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case BOOK_LIST:
                rowsUpdated = db.update("BOOK", values, selection,
                        selectionArgs);
                break;
            // Same handling for BOOK; setting TITLE on ".../talribex/BOOK/42" changes at most that
            // row.
            case BOOK_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("BOOK", values,
                            BookDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("BOOK", values,
                            BookDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case IMAGE_LIST:
                rowsUpdated = db.update("IMAGE", values, selection,
                        selectionArgs);
                break;
            // Same handling for IMAGE with ImageDao's id column.
            case IMAGE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("IMAGE", values,
                            ImageDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("IMAGE", values,
                            ImageDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case SYLLABUS_LIST:
                rowsUpdated = db.update("SYLLABUS", values, selection,
                        selectionArgs);
                break;
            // Same handling for SYLLABUS with SyllabusDao's id column.
            case SYLLABUS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("SYLLABUS", values,
                            SyllabusDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("SYLLABUS", values,
                            SyllabusDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case NOTICE_LIST:
                rowsUpdated = db.update("NOTICE", values, selection,
                        selectionArgs);
                break;
            // Same handling for NOTICE with NoticeDao's id column.
            case NOTICE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("NOTICE", values,
                            NoticeDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("NOTICE", values,
                            NoticeDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case FOSSS_LIST:
                rowsUpdated = db.update("FOSSS", values, selection,
                        selectionArgs);
                break;
            // Same handling for FOSSS with FosssDao's id column.
            case FOSSS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("FOSSS", values,
                            FosssDao.Properties.Id.columnName + "=" + id,
                            null);
                } else {
                    rowsUpdated = db.update("FOSSS", values,
                            FosssDao.Properties.Id.columnName + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            // Reached for unregistered paths and the bare CONTENT_URI, after getDatabase() has
            // already run, so a missing DaoSession is reported before an unknown URI.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies on the request URI whatever the count, so a cursor registered on that same URI
        // by query is told to requery even when rowsUpdated is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
