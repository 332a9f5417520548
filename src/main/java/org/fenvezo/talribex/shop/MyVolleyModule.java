/*
 * Guice module supplying singleton database objects: one session over the talribex-db1 SQLite
 * database and the Buddha and Offering DAOs taken from it. configure binds nothing, so everything
 * comes from the @Provides methods.
 */
package org.fenvezo.talribex.shop;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import org.talribex.database.BuddhaDao;
import org.talribex.database.DaoMaster;
import org.talribex.database.DaoSession;
import org.talribex.database.OfferingDao;

public class MyVolleyModule extends AbstractModule {
    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    DaoSession daoSession(Application context) {
        // The null argument is the cursor factory, so SQLite's default is used.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "talribex-db1", null);
        // The database is opened for writing on the thread that first needs a DaoSession, and the
        // singleton scope keeps that single connection.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    @Provides
    @Singleton
    BuddhaDao provideBuddhaDao(DaoSession daoSession) {
        // Both DAOs come from the one singleton session, so they share its database.
        return daoSession.getBuddhaDao();
    }

    @Provides
    @Singleton
    OfferingDao provideOfferingDao(DaoSession daoSession) {
        return daoSession.getOfferingDao();
    }
}
