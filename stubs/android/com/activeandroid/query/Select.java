/* Replacement for ActiveAndroid (not served by any registry): new Select().from(Model.class)... */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, false);
    }
}
