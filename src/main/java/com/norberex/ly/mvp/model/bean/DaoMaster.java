/*
 * Entry point of the greenDAO database: the constructor ties a Database to the schema version and
 * registers the book record DAO class. Each newSession call builds a fresh DaoSession that shares
 * that database and the registered DAO config. OpenHelper creates the book record table when a new
 * database file is made.
 */
package com.norberex.ly.mvp.model.bean;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and builds the DaoSession.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookRecordBeanDao.class);
    }

    /**
     * Uses a session identity scope, so within one session loading the same key gives back the
     * same entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller pick the identity scope, for example None to get a fresh object on every
     * load.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables in a new database.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            BookRecordBeanDao.createTable(db, false);
        }
    }
}
