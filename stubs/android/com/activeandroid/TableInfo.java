/*
 * Replacement for ActiveAndroid (not served by any registry): how a model class maps to its table.
 * The table is named by @Table (else the class's simple name), each @Column field is a column, and
 * "Id" is the row id. Numbers and booleans (0/1) are INTEGER or REAL, strings TEXT; a field type with
 * a registered TypeSerializer is stored as the serializer's type; any other type is stored as JSON.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> cache = new HashMap<>();
    private static final Gson gson = new Gson();

    final String name;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        // The id column is always Id here, whereas ActiveAndroid takes its name from @Table's id
        // attribute.
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    static synchronized TableInfo of(Class<?> type) {
        TableInfo info = cache.get(type);
        if (info == null) {
            info = new TableInfo(type);
            cache.put(type, info);
        }
        return info;
    }

    private static String column(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static Class<?> storedType(Field field) {
        TypeSerializer serializer = ActiveAndroid.serializers.get(field.getType());
        return serializer != null ? serializer.getSerializedType() : field.getType();
    }

    private static boolean isInteger(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class;
    }

    private static boolean isReal(Class<?> t) {
        return t == float.class || t == Float.class || t == double.class || t == Double.class;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Class<?> t = storedType(field);
            sql.append(", ").append(column(field))
                    .append(isInteger(t) ? " INTEGER" : isReal(t) ? " REAL" : " TEXT");
        }
        return sql.append(')').toString();
    }

    ContentValues toValues(Model model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            String key = column(field);
            Object value = field.get(model);
            TypeSerializer serializer = ActiveAndroid.serializers.get(field.getType());
            if (serializer != null) {
                value = serializer.serialize(value);
            }
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number && isReal(value.getClass())) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).longValue());
            } else if (value instanceof String) {
                values.put(key, (String) value);
            } else {
                // In this stub, a field holding another Model, an enum or a byte array is written
                // as JSON text. ActiveAndroid stores a related model's id, an enum's name and a
                // byte array as a blob.
                values.put(key, gson.toJson(value, field.getGenericType()));
            }
        }
        return values;
    }

    void load(Model model, Cursor cursor) throws IllegalAccessException {
        for (Field field : fields) {
            int index = cursor.getColumnIndex(column(field));
            Class<?> type = field.getType();
            if (index < 0 || (cursor.isNull(index) && type.isPrimitive())) {
                continue;
            }
            TypeSerializer serializer = ActiveAndroid.serializers.get(type);
            Class<?> t = storedType(field);
            Object value;
            if (cursor.isNull(index)) {
                value = null;
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                value = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(index);
            } else if (t == String.class) {
                value = cursor.getString(index);
            } else {
                // Such fields are read back by parsing that JSON; ActiveAndroid instead loads a
                // related model by its stored id.
                value = gson.fromJson(cursor.getString(index), field.getGenericType());
            }
            field.set(model, serializer != null ? serializer.deserialize(value) : value);
        }
    }

    /** The rows of type's table that match where (null for all), at most limit of them (null for all). */
    public static <T extends Model> List<T> select(Class<T> type, String where, String[] args, String limit) {
        TableInfo table = of(type);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(table.name, null, where, args, null, null,
                null, limit)) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                model.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
                table.load(model, cursor);
                rows.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public static int count(Class<? extends Model> type, String where, String[] args) {
        return (int) DatabaseUtils.queryNumEntries(ActiveAndroid.getDatabase(), of(type).name, where, args);
    }

    public static int delete(Class<? extends Model> type, String where, String[] args) {
        return ActiveAndroid.getDatabase().delete(of(type).name, where, args);
    }
}
