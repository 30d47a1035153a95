/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao;

import de.greenrobot.dao.query.WhereCondition;

/**
 * One column of a DAO's table. Conditions name the column together with its table
 * ("conversations"."_id"), so they stay unambiguous in joined queries.
 */
public class Property {
    /** Position of the column in the DAO's column list, cursor offset and bind index - 1. */
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;
    public final String tableName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName,
            String tableName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
        this.tableName = tableName;
    }

    /** The column as SQL, qualified with its table, e.g. "tags"."TAG". */
    public String qualifiedName() {
        // Public greenDAO's Property has no table name; its queries prefix columns with a table
        // alias instead.
        return "\"" + tableName + "\".\"" + columnName + "\"";
    }

    /** column = value. A null value matches nothing unless a query replaces it by setParameter. */
    public WhereCondition eq(Object value) {
        return eq(value, false);
    }

    /** With ignoreCase, ASCII letters compare without case ("ann" matches "Ann"). */
    public WhereCondition eq(Object value, boolean ignoreCase) {
        return new WhereCondition(qualifiedName() + (ignoreCase ? " = ? COLLATE NOCASE" : " = ?"),
                new Object[]{value});
    }

    public WhereCondition gt(Object value) {
        return new WhereCondition(qualifiedName() + " > ?", new Object[]{value});
    }

    /** SQL LIKE: '%' and '_' in the value are wildcards. */
    public WhereCondition like(String value) {
        return new WhereCondition(qualifiedName() + " LIKE ?", new Object[]{value});
    }

    /** Inclusive at both ends. */
    public WhereCondition between(Object value1, Object value2) {
        return new WhereCondition(qualifiedName() + " BETWEEN ? AND ?", new Object[]{value1, value2});
    }
}
