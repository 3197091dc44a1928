/*
 * Stores boolean[] columns for ActiveAndroid as one comma-separated String. For example, {true,
 * false, true} is written as "true,false,true" and read back into the same array.
 */
package com.vallenix.deekshapal.database.serializer;

import com.activeandroid.serializer.TypeSerializer;

public class BooleanArraySerializer extends TypeSerializer {
    @Override
    public Object deserialize(Object o) {
        return deserializeArray(o);
    }

    @Override
    public Object serialize(Object o) {
        return serializeArray(o);
    }

    @Override
    public Class<?> getDeserializedType() {
        return boolean[].class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }


    /**
     * null passes through unchanged in both directions, so a null column stays null.
     */
    public String serializeArray(Object obj) {
        return obj == null ? null : joinBooleans((boolean[]) obj);
    }

    public boolean[] deserializeArray(Object obj) {
        return obj == null ? null : parseArray((String) obj);
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. Any other token,
     * including one with spaces around it, becomes false.
     */
    private boolean[] parseArray(String s) {
        String[] source = s.split(",");
        boolean[] array = new boolean[source.length];
        for (int i = 0; i < source.length; i++) {
            array[i] = Boolean.parseBoolean(source[i]);
        }
        return array;
    }

    /**
     * Separators go only between elements, so there is no trailing comma.
     */
    private String joinBooleans(boolean[] obj) {
        String combined = "";
        for (int i = 0; i < obj.length; i++) {
            combined = combined + String.valueOf(obj[i]);
            if (i < obj.length - 1) {
                combined = combined + ",";
            }
        }
        return combined;
    }
}
