package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the PhotoView fork's outside photo tap listener (not served): like
 * OnPhotoTapListener, for taps beside the picture, so the fractions lie outside 0..1.
 */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView view, float x, float y);
}
