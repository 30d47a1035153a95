/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao.query;

import android.database.sqlite.SQLiteDatabase;

/**
 * A DELETE built by QueryBuilder.buildDelete.
 */
public class DeleteQuery<T> {
    private final SQLiteDatabase db;
    private final String sql;
    private final Object[] parameters;

    DeleteQuery(SQLiteDatabase db, String sql, Object[] parameters) {
        this.db = db;
        this.sql = sql;
        this.parameters = parameters;
    }

    /**
     * Deletes the rows. Entities of those rows that are cached stay cached; loading them by key
     * finds no row and returns null.
     */
    public void executeDeleteWithoutDetachingEntities() {
        db.execSQL(sql, parameters);
    }
}
