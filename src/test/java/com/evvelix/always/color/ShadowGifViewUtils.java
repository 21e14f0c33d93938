/*
 * Robolectric shadow that replaces the GIF library's resource-setting helper with a method that
 * does no decoding at all.
 */
package com.evvelix.always.color;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support, set for every test in robolectric.properties: the GIF decoder's native library
 * does not load on the JVM, so GifImageView shows its resources as a plain ImageView does instead
 * of failing to load the library.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    /**
     * Always returns false and never reads the resource, so no path from here reaches native code.
     */
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
