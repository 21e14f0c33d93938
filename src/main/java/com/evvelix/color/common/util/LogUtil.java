/*
 * Thin wrappers over android.util.Log that print only while debugEnabled is true; debug and error
 * use the fixed tag FunColor, and the two info methods take the caller's tag.
 */
package com.evvelix.color.common.util;

import android.util.Log;

/**
 * Log的工具类
 */
public class LogUtil {
    /**
     * A static boolean, so it is false until assigned.
     */
    private static boolean debugEnabled;

    public static void debug(String message) {
        if (debugEnabled) {
            // 只有开启debug模式才打印debug信息
            Log.d("FunColor", message);
        }
    }

    public static void infoWithTag(String tag, String message) {
        if (debugEnabled) {
            // 开启debug模式才打印info信息
            Log.i(tag, message);
        }
    }

    public static void infoTagged(String tag, String message) {
        if (debugEnabled) {
            // 开启debug模式才打印info信息
            Log.i(tag, message);
        }
    }

    public static void error(String message) {
        if (debugEnabled) {
            // 只有开启debug模式才打印error信息
            Log.e("FunColor", message);
        }
    }
}
