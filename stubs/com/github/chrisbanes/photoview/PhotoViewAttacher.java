package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the attacher of the PhotoView fork (not served), with the members its callers use:
 * the picture is fitted into the view (base matrix), the user's zoom and pan live in the
 * supplementary matrix, and the view shows base then supplementary. getSuppMatrix copies the
 * supplementary matrix out, setDisplayMatrix sets it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    float minScale = 1f;
    float midScale = 1.75f;
    float maxScale = 3f;

    OnPhotoTapListener photoTapListener;
    OnOutsidePhotoTapListener outsidePhotoTapListener;
    OnScaleChangedListener scaleChangeListener;
    OnViewDragListener dragListener;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // Only drag, single tap and pinch are handled. There is no double-tap zoom or fling, which
        // PhotoView has, so midScale is stored but never read here.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // Unlike in PhotoView, the pan is not held to the picture's edges, so the picture
                // can be dragged fully out of view.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                if (dragListener != null) {
                    dragListener.onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(minScale, Math.min(maxScale, getScale() * factor));
                factor = target / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                if (scaleChangeListener != null) {
                    scaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    /** Sends a tap to the photo tap listener, or to the outside listener when it misses the picture. */
    void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        float xResult = (x - rect.left) / rect.width();
        float yResult = (y - rect.top) / rect.height();
        if (rect.contains(x, y)) {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(imageView, xResult, yResult);
            }
        } else if (outsidePhotoTapListener != null) {
            outsidePhotoTapListener.onOutsidePhotoTap(imageView, xResult, yResult);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null || !imageView.isEnabled()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix();
        }
    }

    /** Called when the drawable changes: fits it anew and drops the user's zoom and pan. */
    void update() {
        suppMatrix.reset();
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        imageView.setImageMatrix(getDrawMatrix());
    }

    Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    PointF getTranslate() {
        suppMatrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /** Zooms to scale, kept within the scale levels, about the focal point. */
    void setScale(float scale, float focalX, float focalY) {
        // Out-of-range scales are clamped here; PhotoView throws IllegalArgumentException for a
        // scale outside minScale..maxScale.
        scale = Math.max(minScale, Math.min(maxScale, scale));
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        apply();
    }

    /** Pans so that point (x, y) of a picture of width x height comes to the view centre. */
    void moveToCenter(int x, int y, int width, int height) {
        Drawable d = imageView.getDrawable();
        if (d == null || width <= 0 || height <= 0) {
            return;
        }
        float[] point = {x * 1f * d.getIntrinsicWidth() / width, y * 1f * d.getIntrinsicHeight() / height};
        getDrawMatrix().mapPoints(point);
        suppMatrix.postTranslate(imageView.getWidth() / 2f - point[0], imageView.getHeight() / 2f - point[1]);
        apply();
    }

    /** Copies the supplementary (zoom and pan) matrix into matrix. */
    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    /** Sets the supplementary (zoom and pan) matrix; null is ignored. */
    public boolean setDisplayMatrix(Matrix matrix) {
        // PhotoView throws IllegalArgumentException on a null matrix and returns false when no
        // drawable is set; this stub returns false for null and sets the matrix even without a
        // drawable.
        if (matrix == null) {
            return false;
        }
        suppMatrix.set(matrix);
        apply();
        return true;
    }
}
