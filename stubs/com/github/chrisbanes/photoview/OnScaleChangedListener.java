package com.github.chrisbanes.photoview;

/**
 * Stand-in for the PhotoView fork's scale change listener (not served).
 */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
