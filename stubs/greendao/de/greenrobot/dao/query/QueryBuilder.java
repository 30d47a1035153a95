/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao.query;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * Builds a SELECT of one DAO's entities. Conditions and ordering may name columns of joined
 * tables, since every column is qualified with its table.
 */
public class QueryBuilder<T> {
    private final AbstractDao<T, ?> dao;
    private final StringBuilder joins = new StringBuilder();
    private final List<String> conditions = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    private final List<String> groups = new ArrayList<String>();
    private final List<String> orders = new ArrayList<String>();
    private Integer limit;

    public QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    /** All conditions given to where must hold (AND). */
    public QueryBuilder<T> where(WhereCondition cond, WhereCondition... condMore) {
        add(cond.sql, cond.values);
        for (WhereCondition c : condMore) {
            add(c.sql, c.values);
        }
        return this;
    }

    /** One of the conditions must hold; the group is ANDed with the other conditions. */
    public QueryBuilder<T> whereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        List<Object> orValues = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("(");
        WhereCondition[] all = new WhereCondition[condMore.length + 2];
        all[0] = cond1;
        all[1] = cond2;
        System.arraycopy(condMore, 0, all, 2, condMore.length);
        for (WhereCondition c : all) {
            sql.append(c == cond1 ? "" : " OR ").append(c.sql);
            for (Object v : c.values) {
                orValues.add(v);
            }
        }
        add(sql.append(')').toString(), orValues.toArray());
        return this;
    }

    /**
     * Inner join of the destination property's table, on source = destination. The source is a
     * column of this DAO's table or of a table joined before.
     */
    public QueryBuilder<T> join(Property sourceProperty, Property destinationProperty) {
        joins.append(" JOIN \"").append(destinationProperty.tableName).append("\" ON ")
                .append(sourceProperty.qualifiedName()).append(" = ").append(destinationProperty.qualifiedName());
        return this;
    }

    public QueryBuilder<T> groupBy(Property property) {
        groups.add(property.qualifiedName());
        return this;
    }

    public QueryBuilder<T> orderAsc(Property... properties) {
        for (Property p : properties) {
            orders.add(p.qualifiedName() + " ASC");
        }
        return this;
    }

    public QueryBuilder<T> orderDesc(Property... properties) {
        for (Property p : properties) {
            orders.add(p.qualifiedName() + " DESC");
        }
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The query as built so far; later changes to this builder do not reach it. */
    public Query<T> build() {
        StringBuilder sql = new StringBuilder("SELECT ").append(dao.getSelectColumns())
                .append(" FROM \"").append(dao.getTablename()).append('"').append(joins);
        appendWhere(sql);
        appendList(sql, " GROUP BY ", groups);
        appendList(sql, " ORDER BY ", orders);
        List<Object> params = new ArrayList<Object>(values);
        if (limit != null) {
            sql.append(" LIMIT ?");
            params.add(limit);
        }
        return new Query<T>(dao, sql.toString(), params.toArray());
    }

    /** Deletes the rows matching the conditions; joins, grouping, order and limit are not used. */
    public DeleteQuery<T> buildDelete() {
        // Joins are dropped without notice here, whereas greenDAO's buildDelete throws a
        // DaoException when the builder has joins.
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(dao.getTablename()).append('"');
        appendWhere(sql);
        return new DeleteQuery<T>(dao.getDatabase(), sql.toString(), values.toArray());
    }

    public List<T> list() {
        return build().list();
    }

    private void add(String sql, Object[] conditionValues) {
        conditions.add(sql);
        for (Object v : conditionValues) {
            values.add(v);
        }
    }

    private void appendWhere(StringBuilder sql) {
        appendList(sql, " WHERE ", conditions, " AND ");
    }

    private static void appendList(StringBuilder sql, String keyword, List<String> parts) {
        appendList(sql, keyword, parts, ", ");
    }

    private static void appendList(StringBuilder sql, String keyword, List<String> parts, String separator) {
        for (int i = 0; i < parts.size(); i++) {
            sql.append(i == 0 ? keyword : separator).append(parts.get(i));
        }
    }
}
