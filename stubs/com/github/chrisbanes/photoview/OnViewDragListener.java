package com.github.chrisbanes.photoview;

/**
 * Stand-in for the PhotoView fork's drag listener (not served).
 */
public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
