/*
 * Holds one SVG path with a key that encodes its bounds as x_y_w_h. The constructor transforms the
 * path in place and parses the key into a box and its center. Equality is by key, ignoring case.
 */
package com.evvelix.color.common.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;

public class PathItem {

    private final String key;
    private final Path path;

    private int index;
    private String label;

    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final float centerX;
    private final float centerY;


    /**
     * For example, key "10_20_30_40" gives a center of (25, 40). An empty or malformed key leaves
     * every value at 0. A non-null matrix changes the passed Path itself.
     */
    public PathItem(String key, Path path, Matrix matrix) {
        this.key = key;
        this.path = path;
        if (matrix != null) {
            path.transform(matrix);
        }

        // x_y_w_h
        if (TextUtils.isEmpty(key)) {
            x = 0;
            y = 0;
            width = 0;
            height = 0;
            centerX = 0;
            centerY = 0;
        } else {
            String[] split = key.split("_");
            // The key must split into exactly four parts. "1_2_3" gives all zeros.
            if (split != null && split.length == 4) {
                x = parseFloat(split[0]);
                y = parseFloat(split[1]);
                width = parseFloat(split[2]);
                height = parseFloat(split[3]);
                centerX = x + width / 2f;
                centerY = y + height / 2f;
            } else {
                x = 0;
                y = 0;
                width = 0;
                height = 0;
                centerX = 0;
                centerY = 0;
            }
        }

    }

    /**
     * A part that cannot be parsed becomes 0 while the others stay. For example, "a_2_4_6" gives x
     * 0 and a center of (2, 5).
     */
    private float parseFloat(String number) {
        try {
            return Float.valueOf(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public String getLabel() {
        return label;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PathItem) {
            // A null key never equals anything, including another null key.
            return key != null && key.equalsIgnoreCase(((PathItem) obj).getKey());
        }
        return false;
    }

    public String getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        // Stores a 0-based position as the 1-based number shown to the user.
        this.index = index + 1;
    }
}
