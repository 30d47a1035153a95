/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.identityscope.IdentityScope;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Base of the generated DAOs: reads and writes entities of one table through the hooks the
 * subclass implements (bindValues, readKey, readEntity, ...). Statements are compiled per call,
 * so no statement object is shared between threads. Every entity read, inserted, updated or
 * refreshed passes through attachEntity.
 *
 * @param <T> entity type
 * @param <K> key type (Long for "_id" keys, String for UUID keys)
 */
public abstract class AbstractDao<T, K> {
    protected final DaoConfig config;
    protected final SQLiteDatabase db;
    protected final AbstractDaoSession session;
    protected final IdentityScope<K, T> identityScope;

    private final String selectColumns;
    private final String insertOrReplaceSql;
    private final String updateSql;

    public AbstractDao(DaoConfig config) {
        this(config, null);
    }

    @SuppressWarnings("unchecked")
    public AbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        this.config = config;
        this.db = config.db;
        this.session = daoSession;
        this.identityScope = (IdentityScope<K, T>) config.getIdentityScope();
        StringBuilder select = new StringBuilder();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        StringBuilder sets = new StringBuilder();
        for (Property p : config.properties) {
            String sep = p.ordinal == 0 ? "" : ",";
            select.append(sep).append(p.qualifiedName());
            names.append(sep).append('"').append(p.columnName).append('"');
            marks.append(sep).append('?');
            sets.append(sep).append('"').append(p.columnName).append("\"=?");
        }
        selectColumns = select.toString();
        insertOrReplaceSql = "INSERT OR REPLACE INTO \"" + config.tablename + "\" (" + names + ") VALUES (" + marks + ")";
        updateSql = config.pkProperty == null ? null : "UPDATE \"" + config.tablename + "\" SET " + sets
                + " WHERE \"" + config.pkProperty.columnName + "\"=?";
    }

    /** Binds the entity's fields to indexes ordinal + 1. */
    protected abstract void bindValues(SQLiteStatement stmt, T entity);

    public abstract K readKey(Cursor cursor, int offset);

    public abstract T readEntity(Cursor cursor, int offset);

    public abstract void readEntity(Cursor cursor, T entity, int offset);

    /** Gives the entity the row id SQLite assigned, if its key is that id, and returns the key. */
    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    public abstract K getKey(T entity);

    protected abstract boolean isEntityUpdateable();

    /**
     * Puts the entity into this DAO's identity scope. DAOs whose entities have relations override
     * it to hand the entity their session as well.
     */
    protected void attachEntity(T entity) {
        if (identityScope != null) {
            K key = getKey(entity);
            if (key != null) {
                identityScope.put(key, entity);
            }
        }
    }

    public String getTablename() {
        return config.tablename;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /** The table's columns, qualified with the table name, in ordinal order. */
    public String getSelectColumns() {
        return selectColumns;
    }

    /**
     * Turns the cursor's current row (columns from offset on) into an entity. The identity
     * scope's object for the row's key is returned as it is; otherwise a new entity is read and
     * attached.
     */
    public T loadCurrent(Cursor cursor, int offset) {
        K key = readKey(cursor, offset);
        if (identityScope != null && key != null) {
            T cached = identityScope.get(key);
            if (cached != null) {
                return cached;
            }
        }
        T entity = readEntity(cursor, offset);
        attachEntity(entity);
        return entity;
    }

    /**
     * Inserts the entity, replacing any row with the same primary key (or another UNIQUE value),
     * and returns the SQLite row id.
     */
    public long insertOrReplace(T entity) {
        SQLiteStatement stmt = db.compileStatement(insertOrReplaceSql);
        try {
            return insertOrReplace(stmt, entity);
        } finally {
            stmt.close();
        }
    }

    /** All entities in one transaction: either every one is written or none. */
    public void insertOrReplaceInTx(Iterable<T> entities) {
        SQLiteStatement stmt = db.compileStatement(insertOrReplaceSql);
        db.beginTransaction();
        try {
            for (T entity : entities) {
                insertOrReplace(stmt, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    private long insertOrReplace(SQLiteStatement stmt, T entity) {
        bindValues(stmt, entity);
        long rowId = stmt.executeInsert();
        // Runs even when executeInsert returns -1; public greenDAO updates the key and attaches
        // the entity only when the row id is not -1.
        updateKeyAfterInsert(entity, rowId);
        attachEntity(entity);
        return rowId;
    }

    /** Writes every column of the row with the entity's key. */
    public void update(T entity) {
        if (!isEntityUpdateable()) {
            throw new DaoException("Entities of " + config.tablename + " cannot be updated");
        }
        SQLiteStatement stmt = db.compileStatement(updateSql);
        try {
            bindValues(stmt, entity);
            DatabaseUtils.bindObjectToProgram(stmt, config.properties.length + 1, getKey(entity));
            stmt.execute();
        } finally {
            stmt.close();
        }
        attachEntity(entity);
    }

    /** Deletes the entity's row and forgets its key in every DAO of the session on this table. */
    public void delete(T entity) {
        // Public greenDAO removes the key only from this DAO's own identity scope; with a session,
        // this stub removes it from every DAO of the session on the same table.
        K key = getKey(entity);
        db.execSQL("DELETE FROM \"" + config.tablename + "\" WHERE \"" + config.pkProperty.columnName + "\"=?",
                new Object[]{key});
        forget(key);
    }

    /** Empties the table and forgets every cached entity of it (in all DAOs on this table). */
    public void deleteAll() {
        // Likewise, this clears the scope of every session DAO on the table, whereas public
        // greenDAO clears only this DAO's scope.
        db.execSQL("DELETE FROM \"" + config.tablename + "\"");
        forget(null);
    }

    /**
     * The entity stored under the key, or null when there is no such row. The row is always
     * looked up, so a cached entity whose row is gone is not returned.
     */
    public T load(K key) {
        // Public greenDAO returns the identity scope's entity for the key without a query; this
        // stub always queries, and only loadCurrent may then give back the cached object.
        if (key == null) {
            return null;
        }
        List<T> res = queryBuilder().where(config.pkProperty.eq(key)).list();
        return res.isEmpty() ? null : res.get(0);
    }

    public List<T> loadAll() {
        return queryBuilder().list();
    }

    /** Reads the entity's row again into the entity itself. */
    public void refresh(T entity) {
        K key = getKey(entity);
        Cursor cursor = db.rawQuery("SELECT " + selectColumns + " FROM \"" + config.tablename + "\" WHERE "
                + config.pkProperty.qualifiedName() + "=?", new String[]{String.valueOf(key)});
        try {
            if (!cursor.moveToFirst()) {
                throw new DaoException("Entity does not exist in the database anymore: " + key);
            }
            readEntity(cursor, entity, 0);
        } finally {
            cursor.close();
        }
        attachEntity(entity);
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<T>(this);
    }

    /**
     * SELECT with this DAO's columns (qualified with the table name) followed by selectRest, which
     * starts with more columns or directly with its own FROM, then where (appended as is, may be
     * ""). args are the values of the "?" in both, in order.
     */
    public Query<T> queryWithoutFrom(String selectRest, String where, String... args) {
        return new Query<T>(this, "SELECT " + selectColumns + selectRest + where, args);
    }

    /** key null: forget everything. */
    private void forget(Object key) {
        if (session != null) {
            session.forget(config.tablename, key);
        } else {
            forgetCached(key);
        }
    }

    void forgetCached(Object key) {
        if (identityScope == null) {
            return;
        }
        if (key == null) {
            identityScope.clear();
        } else {
            identityScope.remove(key);
        }
    }
}
