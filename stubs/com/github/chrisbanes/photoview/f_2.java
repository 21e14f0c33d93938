package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the PhotoView fork's outside photo tap listener (not served): like g_2, for taps
 * beside the picture, so the fractions lie outside 0..1.
 */
public interface f_2 {
    void a(ImageView view, float x, float y);
}
