/*
 * Zoomable view that draws a background Picture or Bitmap through the PhotoView image matrix, then
 * the base drawable, then a text Picture and overlays in the same transform. In ripple mode only
 * the background is drawn. It can pan and zoom to the first unfilled path or reset to the whole
 * canvas, using the canvas size from SvgPictureBuilder. Before API 23 it switches to a software
 * layer.
 */
package com.evvelix.color.common.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PathImageView extends com.github.chrisbanes.photoview.PhotoView {

    // 当前绘制的bitmap 可能是Bitmap，也可能是Picture 兼容
    private Object bgPicture = null;


    /**
     * When true, onDraw draws only the background, skipping super.onDraw, the text and the
     * overlays.
     */
    boolean rippleMode = false;

    /**
     * Drawn after the text, in list order, under the image matrix.
     */
    private ArrayList<ShapeDrawer> overlays = new ArrayList<>();

    public PathImageView(Context context) {
        super(context);
        init();
    }

    public PathImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PathImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Hardware canvases cannot draw a Picture before API 23, so a software layer is used
        // there.
        if (Build.VERSION.SDK_INT < 23) {
            applyLayerType();
        }
    }

    /**
     * Switches the view to a software layer and redraws it.
     */
    private void applyLayerType() {
        try {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("PathImageView", "Unexpected failure calling setLayerType", e);
        }
        invalidate();
    }


    /**
     * Walks allPaths in order and pans to the center of the first path whose key is not in
     * filledIds, then zooms to 12x around the view center. Returns false when every path is filled
     * or the list is empty.
     */
    public boolean focusNextUnfilled(List<PathItem> allPaths, ArrayList<String> filledIds) {
        for (int i = 0; i < allPaths.size(); i++) {
            PathItem pathItem = allPaths.get(i);
            if (!filledIds.contains(pathItem.getKey())) {
                // 自动移动视图 需要知道试图相对的坐标
                moveToCenter((int) pathItem.getCenterX(), (int) pathItem.getCenterY(), SvgPictureBuilder.canvasWidth, SvgPictureBuilder.canvasHeight);
                setScale(12, getWidth() * 0.5f, getHeight() * 0.5f, true, false);
                return true;
            }
        }
        return false;
    }


    public Object getBgPicture() {
        return bgPicture;
    }

    public boolean hasBgPicture() {
        return bgPicture != null;
    }


    /**
     * Centers the middle of the canvas and animates back to scale 1.
     */
    public void fitToCenter() {
        moveToCenter(SvgPictureBuilder.canvasWidth / 2, SvgPictureBuilder.canvasHeight / 2, SvgPictureBuilder.canvasWidth, SvgPictureBuilder.canvasHeight);
        setScale(1, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippleMode) {
            canvas.save();
            Matrix imageViewMatrix = getImageMatrix();
            if (imageViewMatrix != null) {
                canvas.concat(imageViewMatrix);
            }
            if (bgPicture instanceof Picture) {
                ((Picture) bgPicture).draw(canvas);
            } else if (bgPicture instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) bgPicture, 0, 0, null);
            }
            canvas.restore();
        } else {
            if (bgPicture != null) {
                // restoreToCount(sc) undoes both this layer and the matrix concat, so super.onDraw
                // gets the untransformed canvas and applies its own matrix.
                int sc = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

                // bitmap坐标转换 跟随photoview
                Matrix imageViewMatrix = getImageMatrix();
                if (imageViewMatrix != null) {
                    canvas.concat(imageViewMatrix);
                }

                if (bgPicture instanceof Picture) {
                    ((Picture) bgPicture).draw(canvas);
                } else if (bgPicture instanceof Bitmap) {
                    canvas.drawBitmap((Bitmap) bgPicture, 0, 0, null);
                }
                canvas.restoreToCount(sc);
            }
            super.onDraw(canvas);
            // The concat here is not undone, so the overlays share the text's transform.
            if (getScale() > .0f && textPicture != null) {
                Matrix imageViewMatrix = getImageMatrix();
                if (imageViewMatrix != null) {
                    canvas.concat(imageViewMatrix);
                }
                textPicture.draw(canvas);
                for (ShapeDrawer overlay : overlays) {
                    overlay.draw(canvas);
                }
            }
        }

    }

    private Picture textPicture;


    /**
     * Any object is accepted, but only a Picture or a Bitmap is drawn, and no redraw is requested.
     */
    public void setBgBitmap(Object bitmap) {
        this.bgPicture = bitmap;
    }

    public void setRippleMode(boolean b) {
        this.rippleMode = b;
        invalidate();// 刷新界面
    }

    /**
     * Takes effect on the next draw, because nothing invalidates here.
     */
    public void setTextPicture(Picture picture) {
        this.textPicture = picture;
    }
}
