/*
 * Replacement for ActiveAndroid (not served by any registry), on the platform's SQLiteDatabase.
 * initialize() opens the database named by the manifest's AA_DB_NAME meta-data, loads the
 * serializers of AA_SERIALIZERS and creates the tables of the models of AA_MODELS (class names,
 * comma separated).
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.activeandroid.serializer.TypeSerializer;

import java.util.HashMap;
import java.util.Map;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    static final Map<Class<?>, TypeSerializer> serializers = new HashMap<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (meta == null) {
            meta = new Bundle();
        }
        database = context.openOrCreateDatabase(meta.getString("AA_DB_NAME", "Application.db"),
                Context.MODE_PRIVATE, null);
        try {
            // Only the serializers listed in AA_SERIALIZERS are registered here. ActiveAndroid
            // also registers its built-in Calendar, Date and File serializers.
            for (String name : classNames(meta.getString("AA_SERIALIZERS"))) {
                TypeSerializer serializer = (TypeSerializer) Class.forName(name).newInstance();
                serializers.put(serializer.getDeserializedType(), serializer);
            }
            // Without AA_MODELS no table is created here, whereas ActiveAndroid scans the app's
            // classes for models.
            for (String name : classNames(meta.getString("AA_MODELS"))) {
                database.execSQL(TableInfo.of(Class.forName(name)).createSql());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] classNames(String list) {
        return list == null || list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*");
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /** Ends the open transaction; as in ActiveAndroid, the platform throws when none was begun. */
    public static void endTransaction() {
        database.endTransaction();
    }
}
