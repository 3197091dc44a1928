/*
 * Replacement for ActiveAndroid (not served by any registry): a serializer stores a field of an
 * unsupported type (getDeserializedType) as a supported one (getSerializedType). Serializers are
 * named in the manifest's AA_SERIALIZERS meta-data.
 */
package com.activeandroid.serializer;

public abstract class TypeSerializer {
    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
