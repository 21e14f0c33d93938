/*
 * Wraps an SvgDrawable and forwards each draw call to it, for use as a view overlay.
 */
package com.evvelix.color.common.svg;

import android.graphics.Canvas;

public class ShapeDrawer {

    private SvgDrawable drawable;

    public ShapeDrawer(SvgDrawable drawable) {
        this.drawable = drawable;
    }

    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
