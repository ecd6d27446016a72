// Stand-in for LiteOrm 1.9 (com.litesuits.orm), never published to a registry: objects kept in SQLite, a table per class.
package com.litesuits.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Values always go to SQLite as bound parameters. Nested objects are stored as JSON. */
public class LiteOrm implements DataBase {
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();
    private boolean debugged;

    private LiteOrm(DataBaseConfig config) {
        db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        debugged = config.debugged;
    }

    /**
     * Unlike LiteOrm, whose cascade instance saves mapped related objects in their own tables,
     * this makes the same plain instance as newSingleInstance.
     */
    public static LiteOrm newCascadeInstance(Context context, String dbName) {
        return newSingleInstance(new DataBaseConfig(context, dbName));
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    @Override
    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    @Override
    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Table table = table(qb.getQueryClass());
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = rawQuery("SELECT * FROM " + table.name + qb.getClause(), qb.getWhereArgs())) {
            while (c.moveToNext()) {
                list.add(table.read(c, qb.getQueryClass()));
            }
        }
        return list;
    }

    @Override
    public long queryCount(QueryBuilder<?> qb) {
        try (Cursor c = rawQuery("SELECT COUNT(*) FROM " + table(qb.getQueryClass()).name + qb.getClause(), qb.getWhereArgs())) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    @Override
    public long save(Object entity) {
        Table table = table(entity.getClass());
        try {
            boolean generate = table.autoKey && table.keyUnset(entity);
            List<String> names = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Field f : table.columns) {
                names.add(Table.quote(f.getName()));
                values.add(generate && f == table.key ? null : table.get(entity, f));
            }
            try (SQLiteStatement st = statement("INSERT OR REPLACE INTO " + table.name + " (" + TextUtils.join(",", names)
                    + ") VALUES (" + TextUtils.join(",", Collections.nCopies(names.size(), "?")) + ")", values.toArray())) {
                long id = st.executeInsert();
                if (generate) {
                    table.setKey(entity, id);
                }
                return id;
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int update(Object entity) {
        Table table = table(entity.getClass());
        List<String> sets = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Field f : table.columns) {
            sets.add(Table.quote(f.getName()) + "=?");
            values.add(table.get(entity, f));
        }
        values.add(table.get(entity, table.key));
        return execute("UPDATE " + table.name + " SET " + TextUtils.join(",", sets) + " WHERE "
                + Table.quote(table.key.getName()) + "=?", values.toArray());
    }

    @Override
    public int delete(Object entity) {
        Table table = table(entity.getClass());
        return execute("DELETE FROM " + table.name + " WHERE " + Table.quote(table.key.getName()) + "=?",
                new Object[]{table.get(entity, table.key)});
    }

    @Override
    public int delete(WhereBuilder where) {
        return execute("DELETE FROM " + table(where.getTableClass()).name + where.getClause(), where.getWhereArgs());
    }

    @Override
    public int deleteAll(Class<?> claxx) {
        return execute("DELETE FROM " + table(claxx).name, new Object[0]);
    }

    @Override
    public void close() {
        db.close();
    }

    private synchronized Table table(Class<?> claxx) {
        Table table = Table.of(claxx);
        if (created.add(claxx)) {
            log(table.createSql());
            db.execSQL(table.createSql());
        }
        return table;
    }

    private Cursor rawQuery(String sql, Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object v = Table.toSql(args[i]);
            strings[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        }
        log(sql);
        return db.rawQuery(sql, strings);
    }

    private int execute(String sql, Object[] args) {
        try (SQLiteStatement st = statement(sql, args)) {
            return st.executeUpdateDelete();
        }
    }

    private SQLiteStatement statement(String sql, Object[] args) {
        log(sql);
        SQLiteStatement st = db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            DatabaseUtils.bindObjectToProgram(st, i + 1, Table.toSql(args[i]));
        }
        return st;
    }

    private void log(String sql) {
        if (debugged) {
            Log.d("LiteOrm", sql);
        }
    }
}
