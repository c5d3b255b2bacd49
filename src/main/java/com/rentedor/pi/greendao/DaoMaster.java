/*
 * Entry point to the greenDAO database: it registers the VZELF DAO at schema version 1, and
 * OpenHelper creates the table for a new database file. Every session shares the same database and
 * DAO configurations.
 */
package com.rentedor.pi.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Opens the app's database (schema version 1: the table VZELF) and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VZelfDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, a row id maps to a single cached entity
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database file is new.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false omits IF NOT EXISTS; onCreate runs only when the database file is new.
            VZelfDao.createTable(db, false);
        }
    }
}
