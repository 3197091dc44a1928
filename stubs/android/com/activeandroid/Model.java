/*
 * Replacement for ActiveAndroid (not served by any registry): a row of a model's table. save()
 * inserts when the id is null and updates the row otherwise. The id field is named mId, as the
 * app's OpenModel sets it by reflection.
 */
package com.activeandroid;

public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /**
     * Unlike ActiveAndroid's save, this one sends no content-change notification.
     */
    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        try {
            if (mId == null) {
                mId = ActiveAndroid.getDatabase().insert(table.name, null, table.toValues(this));
            } else {
                ActiveAndroid.getDatabase().update(table.name, table.toValues(this), "Id=?",
                        new String[]{String.valueOf(mId)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return mId;
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(TableInfo.of(getClass()).name, "Id=?",
                new String[]{String.valueOf(mId)});
    }

    final void setRowId(long id) {
        mId = id;
    }
}
