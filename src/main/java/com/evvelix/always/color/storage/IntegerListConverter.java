package com.evvelix.always.color.storage;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stores a record's colour index list as a JSON array in a TEXT column.
 */
public class IntegerListConverter extends JsonListConverter<Integer> {
    public IntegerListConverter() {
        super(new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }
}
