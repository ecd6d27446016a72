// Stand-in for LiteOrm 1.9 (com.litesuits.orm), never published to a registry: maps a class to a table by reflection.
package com.litesuits.orm;

import android.database.Cursor;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One column per non-static, non-@Ignore field (superclasses included). Numbers and booleans are
 * INTEGER/REAL, strings TEXT, byte[] BLOB, anything else TEXT holding its JSON. The key is the
 * @PrimaryKey field, else a field named "id" or "_id" (generated when it is an unset int/long).
 */
final class Table {
    private static final Gson GSON = new Gson();
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();

    final String name;
    final List<Field> columns = new ArrayList<>();
    Field key;
    boolean autoKey;

    static Table of(Class<?> claxx) {
        Table table = TABLES.get(claxx);
        if (table == null) {
            table = new Table(claxx);
            TABLES.put(claxx, table);
        }
        return table;
    }

    private Table(Class<?> claxx) {
        // The name is always the class name with dots turned to underscores; LiteOrm uses the
        // value of a @Table annotation instead when the class carries one.
        name = quote(claxx.getName().replace('.', '_'));
        AssignType assign = AssignType.AUTO_INCREMENT;
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                if (pk != null) {
                    key = f;
                    assign = pk.value();
                }
            }
        }
        for (Field f : columns) {
            if (key == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                key = f;
            }
        }
        Class<?> t = key == null ? null : key.getType();
        autoKey = assign == AssignType.AUTO_INCREMENT
                && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
    }

    static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (Field f : columns) {
            sb.append(quote(f.getName())).append(' ').append(sqlType(f.getType()))
                    .append(f == key ? " PRIMARY KEY" : "").append(f == columns.get(columns.size() - 1) ? ")" : ", ");
        }
        return sb.toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return t == byte[].class ? "BLOB" : "TEXT";
    }

    /** The value as SQLite binds it. */
    static Object toSql(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof byte[]
                || v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte
                || v instanceof Float || v instanceof Double) {
            return v;
        }
        return v instanceof Character ? v.toString() : GSON.toJson(v);
    }

    Object get(Object entity, Field f) {
        try {
            return toSql(f.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean keyUnset(Object entity) throws IllegalAccessException {
        Object v = key.get(entity);
        return v == null || ((Number) v).longValue() == 0;
    }

    void setKey(Object entity, long id) throws IllegalAccessException {
        Class<?> t = key.getType();
        key.set(entity, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
    }

    <T> T read(Cursor c, Class<T> claxx) {
        T entity = GSON.fromJson("{}", claxx);
        try {
            for (Field f : columns) {
                int i = c.getColumnIndex(f.getName());
                if (i >= 0 && !c.isNull(i)) {
                    f.set(entity, column(c, i, f));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return entity;
    }

    private static Object column(Cursor c, int i, Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == byte[].class) return c.getBlob(i);
        if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
        // Any other field type is stored as its Gson JSON in a TEXT column, whereas LiteOrm writes
        // a Serializable field as a serialized BLOB.
        return GSON.fromJson(c.getString(i), f.getGenericType());
    }
}
