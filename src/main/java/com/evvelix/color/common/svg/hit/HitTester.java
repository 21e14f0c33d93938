/*
 * Tests a touch against a PathItem's shape, either as an exact point-in-region check or as an
 * overlap between the shape and a circle around the touch.
 */
package com.evvelix.color.common.svg.hit;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.evvelix.color.common.svg.PathItem;
import com.evvelix.color.common.util.LogUtil;

public class HitTester {

    public static boolean hitTest(PathItem pathItem, int x, int y) {
        Path path = pathItem.getPath();
        return pathContainsPoint(path, x, y);
    }

    public static boolean touchesCircle(PathItem pathItem, int x, int y, float scale) {
        Path path = pathItem.getPath();
        // The accept radius shrinks as scale grows. For example, scale 2 gives 25, while scale 20
        // gives 2.5, which is raised to the 5 floor.
        float radius = 50.0f / scale;
        float acceptRadius = Math.max(5.0f, radius);
        Path circlePath = new Path();
        circlePath.addCircle(x, y, acceptRadius, Path.Direction.CW);

        // 使用 op 方法检查两个路径是否有交点
        circlePath.op(path, Path.Op.INTERSECT);
        boolean isIntersect = !circlePath.isEmpty();
        LogUtil.infoTagged("SvgHelper", "是否相交: " + isIntersect + " acceptRadius: " + acceptRadius);
        return isIntersect;
    }

    private static boolean pathContainsPoint(Path path, int x, int y) {
        // The path is turned into a Region clipped to its own integer bounds, so any point outside
        // those bounds reports false.
        Region region = new Region();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains(x, y);
    }

}
