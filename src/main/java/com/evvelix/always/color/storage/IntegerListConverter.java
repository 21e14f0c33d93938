package com.evvelix.always.color.storage;

import com.evvelix.always.color.util.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a record's colour index list as a JSON array in a TEXT column.
 */
public class IntegerListConverter implements PropertyConverter<ArrayList<Integer>, String> {
    @Override
    public ArrayList<Integer> convertToEntityProperty(String databaseValue) {
        return fromDatabaseValue(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(ArrayList<Integer> entityProperty) {
        return toDatabaseValue(entityProperty);
    }

    public ArrayList<Integer> fromDatabaseValue(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(databaseValue, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    public String toDatabaseValue(ArrayList<Integer> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(entityProperty);
    }
}
