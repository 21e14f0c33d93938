/*
 * Immutable record pairing a pixel index with its x and y coordinates.
 */
package com.evvelix.always.color.bean;

public class PicPixelInfo {
    public final int pixelIndex;
    public final int x;
    public final int y;

    public PicPixelInfo(int pixelIndex, int x, int y) {
        this.pixelIndex = pixelIndex;
        this.x = x;
        this.y = y;
    }
}
