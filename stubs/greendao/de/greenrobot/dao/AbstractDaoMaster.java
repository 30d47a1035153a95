/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * Knows the database and one DaoConfig per registered DAO class; sessions are built from these.
 */
public abstract class AbstractDaoMaster {
    protected final SQLiteDatabase db;
    protected final int schemaVersion;
    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap =
            new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();

    public AbstractDaoMaster(SQLiteDatabase db, int schemaVersion) {
        this.db = db;
        this.schemaVersion = schemaVersion;
    }

    protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        daoConfigMap.put(daoClass, new DaoConfig(db, daoClass));
    }
}
