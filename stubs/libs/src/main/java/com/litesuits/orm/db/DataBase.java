// Stand-in for LiteOrm 1.9 (com.litesuits.orm), never published to a registry: the operations on one database.
package com.litesuits.orm.db;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;

public interface DataBase {
    <T> ArrayList<T> query(Class<T> claxx);

    <T> ArrayList<T> query(QueryBuilder<T> qb);

    long queryCount(QueryBuilder<?> qb);

    /** Inserts the entity, replacing the row with the same primary key; returns the row id. */
    long save(Object entity);

    /** Rewrites the row with the entity's primary key; returns the number of rows changed. */
    int update(Object entity);

    int delete(Object entity);

    int delete(WhereBuilder where);

    int deleteAll(Class<?> claxx);

    void close();
}
