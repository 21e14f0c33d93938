/*
 * Builds the finish dialog from the popup_complete layout and routes its buttons to a
 * CompleteCallback given once, at construction. Save, share and unlock only call back and leave
 * the dialog open, while closing it by any path ends in onDismiss. isGif decides both what is
 * shown first and whether updateImage may replace it.
 */
package com.evvelix.always.color.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evvelix.always.color.R;
import com.evvelix.always.color.util.ImageLoader2;

/**
 * Shown when a picture is finished: the finished picture (or, for a GIF item, its animation from
 * gifUrl) with save, share and remove-watermark buttons. Closing it, by the close button or
 * back, reports onDismiss.
 */
public class CompletePopup extends Dialog {

    public interface CompleteCallback {
        void onSave();

        void onShare();

        void onUnlock();

        void onDismiss();
    }

    private final ImageView imageView;
    private final boolean isGif;

    /**
     * showDialog true shows the popup as a floating dialog; false covers the whole screen.
     * adReady marks the remove-watermark button with the video icon.
     */
    public CompletePopup(Activity activity, Bitmap bitmap, boolean showDialog, boolean isGif,
                         String gifUrl, boolean adReady, final CompleteCallback callback) {
        super(activity);
        this.isGif = isGif;
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_complete);
        if (!showDialog && getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        imageView = findViewById(R.id.complete_image);
        if (isGif) {
            // For a GIF the bitmap argument is not used; otherwise gifUrl is not used.
            ImageLoader2.loadImage(gifUrl, imageView);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        findViewById(R.id.complete_ad_icon).setVisibility(adReady ? View.VISIBLE : View.GONE);

        // callback is called without a null check, so it must not be null.
        findViewById(R.id.complete_save).setOnClickListener(v -> callback.onSave());
        findViewById(R.id.complete_share).setOnClickListener(v -> callback.onShare());
        findViewById(R.id.complete_unlock).setOnClickListener(v -> callback.onUnlock());
        // dismiss fires the listener below, so the close button and back both end in onDismiss.
        findViewById(R.id.complete_close).setOnClickListener(v -> dismiss());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismiss();
            }
        });
    }

    /**
     * Shows the picture without the watermark once it is unlocked; a GIF item keeps its
     * animation.
     */
    public void updateImage(Bitmap bitmap) {
        // A null bitmap keeps the current image.
        if (!isGif && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
