package com.evvelix.always.color.storage;

import com.evvelix.always.color.util.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a record's label list as a JSON array in a TEXT column.
 */
public class StringListConverter implements PropertyConverter<ArrayList<String>, String> {
    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        return fromDatabaseValue(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(ArrayList<String> entityProperty) {
        return toDatabaseValue(entityProperty);
    }

    public ArrayList<String> fromDatabaseValue(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(databaseValue, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public String toDatabaseValue(ArrayList<String> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(entityProperty);
    }
}
