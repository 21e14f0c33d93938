package com.evvelix.always.color.storage;

import com.evvelix.always.color.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Stores a list as a JSON array in a TEXT column; a null list is a null value.
 */
public class JsonListConverter<T> {
    private final Type listType;

    protected JsonListConverter(Type listType) {
        this.listType = listType;
    }

    public ArrayList<T> fromDatabaseValue(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(databaseValue, listType);
    }

    public String toDatabaseValue(ArrayList<T> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(entityProperty);
    }
}
