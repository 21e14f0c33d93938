/*
 * Reads and writes single values in one private SharedPreferences file, named after the package
 * plus "_prefs", picking the typed getter or setter from the value's runtime type.
 */
package com.evvelix.color.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * The default's type decides which getter is used; a null default or an unsupported type
     * returns null without reading. A key stored with a different type makes SharedPreferences
     * throw ClassCastException.
     */
    public static Object get(Context ctx, String key, Object defaultVal) {
        SharedPreferences sp = ctx.getSharedPreferences(prefsName(ctx), Context.MODE_PRIVATE);
        if (defaultVal instanceof String) {
            return sp.getString(key, (String) defaultVal);
        } else if (defaultVal instanceof Integer) {
            return sp.getInt(key, (Integer) defaultVal);
        } else if (defaultVal instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultVal);
        } else if (defaultVal instanceof Float) {
            return sp.getFloat(key, (Float) defaultVal);
        } else if (defaultVal instanceof Long) {
            return sp.getLong(key, (Long) defaultVal);
        }

        return null;
    }

    private static String prefsName(Context ctx) {
        return ctx.getPackageName() + "_prefs";
    }

    public static void put(Context ctx, String key, Object value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(prefsName(ctx), Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type is stored as its toString text and can be read back only with a
            // String default; a null value throws NullPointerException here.
            editor.putString(key, value.toString());
        }

        editor.apply();
    }
}
