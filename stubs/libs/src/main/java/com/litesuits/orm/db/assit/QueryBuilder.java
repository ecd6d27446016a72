// Stand-in for LiteOrm 1.9 (com.litesuits.orm), never published to a registry: a SELECT on one table.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<>();
    private String orderBy = "";

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public static <T> QueryBuilder<T> create(Class<T> queryClass) {
        return new QueryBuilder<>(queryClass);
    }

    /** Replaces the condition; where uses "?" for each value in args. */
    public QueryBuilder<T> where(String where, Object... args) {
        this.where.setLength(0);
        whereArgs.clear();
        return whereAnd(where, args);
    }

    public QueryBuilder<T> whereAnd(String where, Object... args) {
        if (this.where.length() > 0) {
            this.where.append(" AND ");
        }
        this.where.append('(').append(where).append(')');
        Collections.addAll(whereArgs, args);
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderBy += (orderBy.isEmpty() ? " ORDER BY " : ", ") + column + " DESC";
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** " WHERE ... ORDER BY ...", either part left out when unset. */
    public String getClause() {
        return (where.length() == 0 ? "" : " WHERE " + where) + orderBy;
    }

    public Object[] getWhereArgs() {
        return whereArgs.toArray();
    }
}
