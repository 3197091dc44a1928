/*
 * Lets a subclass of ActiveAndroid's Model set its own row id by writing Model's private mId field
 * through reflection; any reflection failure is rethrown as a RuntimeException.
 */
package com.vallenix.deekshapal.fragments;

import com.activeandroid.Model;

import java.lang.reflect.Field;

public class OpenNewModel extends Model {
    public void setModelId(Long id) {
        // Reflection to gain access to private/protected members
        try {
            Field mId = Model.class.getDeclaredField("mId");
            mId.setAccessible(true);
            mId.set(this, id);
        } catch (Exception e) {
            throw new RuntimeException("Reflection failed to get the Active Android ID", e);
        }
    }
}
