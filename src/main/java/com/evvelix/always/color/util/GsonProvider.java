/*
 * Lazily builds one lenient Gson on first use and returns that same instance on every later call.
 */
package com.evvelix.always.color.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().setLenient().create();
        }
        return gson;
    }
}
