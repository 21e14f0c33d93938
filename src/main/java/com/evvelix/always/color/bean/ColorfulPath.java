/*
 * Pairs a graphics Path with a fill color and a pattern flag, and derives its bounding box and
 * center from the id string. The geometry is fixed when the object is built; only the color and
 * the pattern flag change later.
 */
package com.evvelix.always.color.bean;

import android.graphics.Path;
import android.text.TextUtils;

public class ColorfulPath {
    private final Path path;
    private int fillColor;

    private boolean pattern;
    private final float leftX;
    private final float leftY;
    private final float width;
    private final float height;
    private final float centerX;
    private final float centerY;
    private final String id;

    @Override
    public String toString() {
        return "ColorfulPath{" +
                "path=" + path +
                ", fillColor=" + fillColor +
                ", pattern=" + pattern +
                '}';
    }

    /**
     * The id is split on underscores into left, top, width and height. For the id 10_20_30_40 the
     * center is (10+30/2, 20+40/2) = (25, 40). An id with fewer than four parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public ColorfulPath(String id, Path path) {
        this.id = id;
        this.path = path;
        // id 格式: leftX_leftY_width_height
        if (!TextUtils.isEmpty(id)) {
            String[] sx = id.split("_");
            this.leftX = Float.valueOf(sx[0]);
            this.leftY = Float.valueOf(sx[1]);
            this.width = Float.valueOf(sx[2]);
            this.height = Float.valueOf(sx[3]);
            this.centerX = leftX + width / 2;
            this.centerY = leftY + height / 2;
        }else {
            this.leftX = 0;
            this.leftY = 0;
            this.width = 0;
            this.height = 0;
            this.centerX = 0;
            this.centerY = 0;
        }
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public float getLeftX() {
        return leftX;
    }

    public float getLeftY() {
        return leftY;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public boolean isPattern() {
        return pattern;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setPattern(boolean pattern) {
        this.pattern = pattern;
    }
}
