package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the PhotoView fork's photo tap listener (not served): called with the tap
 * position as a fraction of the shown picture, 0..1 on each axis.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
