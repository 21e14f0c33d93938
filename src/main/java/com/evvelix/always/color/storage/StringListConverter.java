package com.evvelix.always.color.storage;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stores a record's label list as a JSON array in a TEXT column.
 */
public class StringListConverter extends JsonListConverter<String> {
    public StringListConverter() {
        super(new TypeToken<ArrayList<String>>() {
        }.getType());
    }
}
