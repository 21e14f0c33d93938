/*
 * Base drawable for SVG content. Subclasses supply draw, while setAlpha and setColorFilter have
 * empty bodies.
 */
package com.evvelix.color.common.svg;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class SvgDrawable extends Drawable {

    @Override
    public abstract void draw(@NonNull Canvas canvas);

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN tells the framework nothing about whether the drawable is opaque or transparent.
        return PixelFormat.UNKNOWN;
    }
}
