package com.caverock.androidsvg;

import java.lang.reflect.Method;

/**
 * Public access to androidsvg 1.4's SVGAndroidRenderer.arcTo, which turns an SVG arc into cubic
 * curves. That method is private to the renderer, so it is reached by reflection.
 */
public class SVGArcs {

    private static Method arcTo;

    private SVGArcs() {
    }

    /**
     * Sends the arc from (lastX, lastY) to (x, y) to the receiver as cubicTo/lineTo segments.
     */
    public static void arcTo(float lastX, float lastY, float rx, float ry, float angle, boolean largeArcFlag,
                             boolean sweepFlag, float x, float y, final SVGNodes.PathInterface pather) {
        SVG.PathInterface receiver = SVGNodes.receiverOf(pather);
        try {
            if (arcTo == null) {
                arcTo = SVGAndroidRenderer.class.getDeclaredMethod("arcTo", float.class, float.class, float.class,
                        float.class, float.class, boolean.class, boolean.class, float.class, float.class,
                        SVG.PathInterface.class);
                arcTo.setAccessible(true);
            }
            // A failure thrown inside arcTo itself is also wrapped, as InvocationTargetException,
            // in the IllegalStateException.
            arcTo.invoke(null, lastX, lastY, rx, ry, angle, largeArcFlag, sweepFlag, x, y, receiver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
