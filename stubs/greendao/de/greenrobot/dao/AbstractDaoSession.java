/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the DAOs of one session by entity class, for the operations that take an entity or an
 * entity class instead of a DAO.
 */
public class AbstractDaoSession {
    private final SQLiteDatabase db;
    private final Map<Class<?>, AbstractDao<?, ?>> entityToDao = new HashMap<Class<?>, AbstractDao<?, ?>>();

    public AbstractDaoSession(SQLiteDatabase db) {
        this.db = db;
    }

    protected <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        entityToDao.put(entityClass, dao);
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Runs the runnable in a transaction: committed when it returns, rolled back when it throws.
     * Nested calls join the outer transaction.
     */
    public void runInTx(Runnable runnable) {
        db.beginTransaction();
        try {
            runnable.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public <T> void delete(T entity) {
        this.<T>dao(entity.getClass()).delete(entity);
    }

    public <T> void deleteAll(Class<T> entityClass) {
        dao(entityClass).deleteAll();
    }

    /** See AbstractDao.queryWithoutFrom; returns the entities of the class's DAO. */
    public <T> List<T> queryRawWithoutFrom(Class<T> entityClass, String selectRest, String where, String... args) {
        return this.<T>dao(entityClass).queryWithoutFrom(selectRest, where, args).list();
    }

    /**
     * Drops the key (null: all keys) from every DAO of this session on the table, so DAOs sharing
     * a table (users and contacts) do not keep entities whose row is gone.
     */
    void forget(String tablename, Object key) {
        for (AbstractDao<?, ?> dao : entityToDao.values()) {
            if (dao.getTablename().equals(tablename)) {
                dao.forgetCached(key);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> AbstractDao<T, ?> dao(Class<?> entityClass) {
        AbstractDao<?, ?> dao = entityToDao.get(entityClass);
        if (dao == null) {
            throw new DaoException("No DAO registered for " + entityClass);
        }
        return (AbstractDao<T, ?>) dao;
    }
}
