package com.caverock.androidsvg;

import java.lang.reflect.Method;

/**
 * Bridge, not library code: stands in for the obfuscated androidsvg internal "i" (the renderer),
 * of which the colouring code calls only the static arcTo. It hands on to the real androidsvg 1.4
 * SVGAndroidRenderer.arcTo, which turns an SVG arc into cubic curves.
 */
public class i {

    private static Method arcTo;

    /**
     * Sends the arc from (lastX, lastY) to (x, y) to the receiver as cubicTo/lineTo segments.
     */
    public static void l(float lastX, float lastY, float rx, float ry, float angle, boolean largeArcFlag,
                         boolean sweepFlag, float x, float y, final h.x pather) {
        SVG.PathInterface receiver = new SVG.PathInterface() {
            @Override
            public void moveTo(float x, float y) {
                pather.b(x, y);
            }

            @Override
            public void lineTo(float x, float y) {
                pather.e(x, y);
            }

            @Override
            public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
                pather.c(x1, y1, x2, y2, x3, y3);
            }

            @Override
            public void quadTo(float x1, float y1, float x2, float y2) {
                pather.a(x1, y1, x2, y2);
            }

            @Override
            public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
                pather.d(rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y);
            }

            @Override
            public void close() {
                pather.close();
            }
        };
        try {
            if (arcTo == null) {
                arcTo = SVGAndroidRenderer.class.getDeclaredMethod("arcTo", float.class, float.class, float.class,
                        float.class, float.class, boolean.class, boolean.class, float.class, float.class,
                        SVG.PathInterface.class);
                arcTo.setAccessible(true);
            }
            arcTo.invoke(null, lastX, lastY, rx, ry, angle, largeArcFlag, sweepFlag, x, y, receiver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
