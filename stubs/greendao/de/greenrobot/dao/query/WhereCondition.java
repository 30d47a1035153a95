/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao.query;

/**
 * A piece of SQL with "?" placeholders and the values for them, in order. Made by Property and
 * combined by QueryBuilder.
 */
public class WhereCondition {
    final String sql;
    final Object[] values;

    public WhereCondition(String sql, Object[] values) {
        this.sql = sql;
        this.values = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = toSqlValue(values[i]);
        }
    }

    /** Booleans are stored as 1 and 0, so they are bound that way too. */
    static Object toSqlValue(Object value) {
        // Only Booleans change here, whereas greenDAO's property conditions also turn a Date into
        // its milliseconds.
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }
}
