package com.evvelix.color.common.svg.hit;

import android.graphics.Path;

import com.caverock.androidsvg.h;
import com.caverock.androidsvg.i;

/**
 * 将 svg 路径定义收集为 android Path
 */
public class PathCollector implements h.x {

    /**
     * lastX/lastY hold the current end point. Every segment method updates them because the arc
     * call needs the start point.
     */
    private Path path = new Path();
    private float lastX;
    private float lastY;

    /**
     * A null doc leaves the path empty.
     */
    public PathCollector(h.w doc) {
        if (doc == null) {
            return;
        }
        doc.h(this);
    }

    @Override
    public void a(float x1, float y1, float x, float y) {
        path.quadTo(x1, y1, x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void b(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void c(float x1, float y1, float x2, float y2, float x22, float y22) {
        path.cubicTo(x1, y1, x2, y2, x22, y22);
        lastX = x22;
        lastY = y22;
    }

    @Override
    public void d(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
        // The arc starts at the end of the previous segment, taken from lastX/lastY.
        i.l(lastX, lastY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y, this);
        // The end point is updated only after the arc call, because the call reads the old one as
        // its start.
        lastX = x;
        lastY = y;
    }

    @Override
    public void e(float x, float y) {
        path.lineTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void close() {
        path.close();
    }

    public Path getPath() {
        return path;
    }
}
