/*
 * Zoomable view that, after drawing its image, picks one recorded Picture from pictureMap by the
 * current zoom rounded down to a whole number. It draws that Picture through the PhotoView image
 * matrix, so it tracks pan and zoom.
 */
package com.evvelix.color.common.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SvgPathView extends com.github.chrisbanes.photoview.PhotoView {

    private Paint paint;

    private SparseArray<SoftReference<Bitmap>> pathCache = new SparseArray<>();

    public SvgPathView(Context context) {
        super(context);
        initPaint();
    }

    public SvgPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SvgPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pictureMap != null) {
            // For example, a scale of 2.7 looks up key 2.0f, so map keys must be whole-number
            // floats. A missing key draws nothing extra.
            int curScale = (int) Math.floor(getScale());
            Picture picture = pictureMap.get((float) curScale);
            if (picture != null) {

                // bitmap坐标转换 跟随photoview
                Matrix imageViewMatrix = getImageMatrix();
                if (imageViewMatrix != null) {
                    canvas.concat(imageViewMatrix);
                }

                picture.draw(canvas);
            }
        }
    }

    public void setTextPicture(Picture picture) {

    }

    private HashMap<Float, Picture> pictureMap;

    /**
     * Stores the map reference without requesting a redraw.
     */
    public void setPictureMap(HashMap<Float, Picture> pictureMap) {
        this.pictureMap = pictureMap;
    }
}
