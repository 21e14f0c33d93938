/*
 * Runs one ObjectAnimator on the view's rotationY; startFlip stops any previous one first, so at
 * most one runs at a time.
 */
package com.evvelix.always.color.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that keeps turning around its vertical axis between startFlip and stopFlip, to draw the
 * eye to it.
 */
public class FlipImageView extends AppCompatImageView {
    private ObjectAnimator flipAnimator;

    public FlipImageView(Context context) {
        super(context);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startFlip() {
        stopFlip();
        // One full turn from 0 to 360 degrees every 1500 ms, repeated until stopFlip.
        flipAnimator = ObjectAnimator.ofFloat(this, "rotationY", 0f, 360f);
        flipAnimator.setDuration(1500);
        flipAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flipAnimator.start();
    }

    public void stopFlip() {
        if (flipAnimator != null) {
            flipAnimator.cancel();
            flipAnimator = null;
        }
        // Reset to 0 so a cancel in the middle of a turn leaves the image facing front.
        setRotationY(0f);
    }
}
