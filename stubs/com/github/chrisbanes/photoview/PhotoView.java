package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView fork the colouring screen was built on (not served), with only the
 * members its callers use: zoom and pan by matrix, taps on and beside the picture with their
 * position as a fraction of the picture, scale and drag listeners, and moves to a point.
 * Changes take effect at once; the animate flags ask for nothing more here.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        attacher = new PhotoViewAttacher(this);
        // setScaleType is not overridden, so a later call drops MATRIX and hides the zoom;
        // PhotoView passes it to its attacher instead.
        super.setScaleType(ScaleType.MATRIX);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // setImageResource and setImageURI skip this refit here; PhotoView refits on those too.
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    /** Sets the minimum, middle and maximum scale. */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        // No order check here; PhotoView throws IllegalArgumentException unless minimum < medium <
        // maximum.
        attacher.minScale = minimumScale;
        attacher.midScale = mediumScale;
        attacher.maxScale = maximumScale;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        attacher.photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        attacher.outsidePhotoTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        attacher.scaleChangeListener = listener;
    }

    public void setOnViewDragListener(OnViewDragListener listener) {
        attacher.dragListener = listener;
    }

    public float getScale() {
        return attacher.getScale();
    }

    /** The pan of the user's matrix, in view pixels. */
    public PointF getTranslate() {
        return attacher.getTranslate();
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    /** Pans so that point (x, y) of a picture of width x height comes to the view centre. */
    public void moveToCenter(int x, int y, int width, int height) {
        attacher.moveToCenter(x, y, width, height);
    }

    /** Zooms to scale about the focal point; the two flags are the fork's animation options. */
    public void setScale(float scale, float focalX, float focalY, boolean animate, boolean flag) {
        attacher.setScale(scale, focalX, focalY);
    }

    /** Zooms to scale about the view centre. */
    public void setScale(float scale, boolean animate) {
        attacher.setScale(scale, getWidth() / 2f, getHeight() / 2f);
    }
}
