package com.github.chrisbanes.photoview;

/**
 * Stand-in for the PhotoView fork's drag listener (not served).
 */
public interface c_2 {
    void a(float dx, float dy);
}
