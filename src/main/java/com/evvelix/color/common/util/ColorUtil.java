package com.evvelix.color.common.util;

import android.graphics.Color;

public class ColorUtil {
    /**
     * True below 192; pure white scores 255, so light.
     */
    public static boolean isDarkColor(int color) {
        // weighted brightness below the threshold counts as dark
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 < 192.0;
    }
}
