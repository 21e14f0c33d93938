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
        SVG.PathInterface receiver = h.receiverOf(pather);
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
