// Stand-in for LiteOrm 1.9 (com.litesuits.orm), never published to a registry: a WHERE clause with bound values.
package com.litesuits.orm.db.assit;

public class WhereBuilder {
    private final Class<?> tableClass;
    private String where;
    private Object[] whereArgs = new Object[0];

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /** where uses "?" for each value in whereArgs. */
    public WhereBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** " WHERE ..." or "". */
    public String getClause() {
        return where == null ? "" : " WHERE " + where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
