/*
 * Shows toasts either with a caller's context or with one stored by init; showAppToast relies on
 * init having run first.
 */
package com.evvelix.color.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Static, so once set it is held for the life of the process.
     */
    private static Context appContext;
    public static void init(Context context) {
        appContext = context;
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int length) {
        Toast toast = Toast.makeText(context,
                text,
                length);
        toast.show();
    }

    public static void showAppToast(String text, int length) {
        Toast toast = Toast.makeText(appContext,
                text,
                length);
        toast.show();
    }
}
