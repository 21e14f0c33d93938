package com.evvelix.always.color.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The app's one Glide helper: loads a URL, a path or a file into an ImageView when Glide may
 * start a load for the view's context.
 */
public class ImageLoader2 {

    /**
     * Glide refuses a load for a destroyed Activity, so a finishing or destroyed Activity cannot
     * load.
     */
    public static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static void loadImage(String url, ImageView imageView) {
        if (imageView != null && canLoad(imageView.getContext())) {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
    }

    public static void loadFromFile(File file, ImageView imageView) {
        if (imageView != null && canLoad(imageView.getContext())) {
            Glide.with(imageView.getContext()).load(file).into(imageView);
        }
    }
}
