/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;

/**
 * A SELECT of one DAO's entities (their columns first, from offset 0) with its parameter values.
 * A query kept for reuse is changed only through a forCurrentThread() copy.
 */
public class Query<T> {
    private final AbstractDao<T, ?> dao;
    private final String sql;
    private final Object[] parameters;

    public Query(AbstractDao<T, ?> dao, String sql, Object[] parameters) {
        this.dao = dao;
        this.sql = sql;
        this.parameters = Arrays.copyOf(parameters, parameters.length, Object[].class);
    }

    /** A copy whose parameters this thread may set without affecting other users of the query. */
    public Query<T> forCurrentThread() {
        // A new copy of the current values on every call, whereas greenDAO reuses one instance per
        // thread, reset to the values the query was built with.
        return new Query<T>(dao, sql, parameters);
    }

    /** index counts the "?" of the conditions from 0, in the order they were added. */
    public Query<T> setParameter(int index, Object parameter) {
        // No owner-thread check, and values keep their type, whereas greenDAO's setParameter
        // throws off the owner thread and stores the value's toString() text.
        parameters[index] = WhereCondition.toSqlValue(parameter);
        return this;
    }

    public List<T> list() {
        Cursor cursor = open();
        try {
            List<T> list = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(dao.loadCurrent(cursor, 0));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    /** Entities are read from the open cursor when first accessed; close the list when done. */
    public LazyList<T> listLazy() {
        return new LazyList<T>(dao, open());
    }

    /** Binds each value with its own type (null, integer, text), not as text. */
    private Cursor open() {
        final Object[] args = parameters.clone();
        return dao.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }
}
