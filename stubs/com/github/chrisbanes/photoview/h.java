package com.github.chrisbanes.photoview;

/**
 * Stand-in for the PhotoView fork's scale change listener (not served).
 */
public interface h {
    void a(float scaleFactor, float focusX, float focusY);
}
