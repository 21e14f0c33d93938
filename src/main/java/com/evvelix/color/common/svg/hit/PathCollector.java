/*
 * Replays an androidsvg path definition into one Android Path. Each segment arrives through the
 * PathInterface callbacks while the constructor runs.
 */
package com.evvelix.color.common.svg.hit;

import android.graphics.Path;

import com.caverock.androidsvg.SVGArcs;
import com.caverock.androidsvg.SVGNodes;

/**
 * 将 svg 路径定义收集为 android Path
 */
public class PathCollector implements SVGNodes.PathInterface {

    /**
     * lastX and lastY hold the current pen point, which arcTo needs as the arc's start because an
     * SVG arc carries only its end point.
     */
    private Path path = new Path();
    private float lastX;
    private float lastY;

    public PathCollector(SVGNodes.PathDefinition definition) {
        // A null definition leaves the path empty.
        if (definition == null) {
            return;
        }
        definition.enumeratePath(this);
    }

    @Override
    public void quadTo(float x1, float y1, float x, float y) {
        path.quadTo(x1, y1, x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.cubicTo(x1, y1, x2, y2, x3, y3);
        lastX = x3;
        lastY = y3;
    }

    @Override
    public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
        // SVGArcs turns the arc into calls back to this collector's segment methods, which also
        // move the pen. The pen is set to the arc's end afterward.
        SVGArcs.arcTo(lastX, lastY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y, this);
        lastX = x;
        lastY = y;
    }

    @Override
    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void close() {
        // close leaves lastX and lastY at the last segment's end rather than at the subpath start.
        path.close();
    }

    public Path getPath() {
        return path;
    }
}
