/*
 * Adds a setter for the row id that ActiveAndroid's Model keeps in a private field, which it
 * reaches by reflection.
 */
package com.vallenix.deekshapal.models;

import com.activeandroid.Model;

import java.lang.reflect.Field;

/**
 * Allows overriding of the model's Id field
 */
public class OpenModel extends Model {

    public void setId(Long id) {

        try {
            Field mId = Model.class.getDeclaredField("mId");
            mId.setAccessible(true);
            mId.set(this, id);

        } catch (Exception e) {

            // Reflection errors are rethrown unchecked, so callers need no try block.
            throw new RuntimeException("Reflection failed to get the Active Android ID", e);
        }
    }
}
