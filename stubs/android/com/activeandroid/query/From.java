/*
 * Replacement for ActiveAndroid (not served by any registry): the FROM part of a Select or Delete.
 * Each where() adds a condition joined with AND; its values go to SQLite as bound parameters.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... values) {
        where.append(where.length() == 0 ? "(" : " AND (").append(clause).append(')');
        for (Object value : values) {
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    private String whereClause() {
        return where.length() == 0 ? null : where.toString();
    }

    private String[] whereArgs() {
        return args.toArray(new String[0]);
    }

    /** A Select's matching rows (an empty list when none); a Delete deletes them and returns null. */
    public List<T> execute() {
        if (delete) {
            TableInfo.delete(type, whereClause(), whereArgs());
            return null;
        }
        return TableInfo.select(type, whereClause(), whereArgs(), null);
    }

    public T executeSingle() {
        List<T> rows = TableInfo.select(type, whereClause(), whereArgs(), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        return TableInfo.count(type, whereClause(), whereArgs());
    }
}
