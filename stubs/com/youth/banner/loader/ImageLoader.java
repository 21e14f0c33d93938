/*
 * Stand-in for com.youth.banner.loader.ImageLoader of the youth Banner 1.x library, which is not
 * served. The banner asks it for one view per image and then to show the image in that view.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, View imageView);

    /**
     * Abstract here; the library's makes an ImageView.
     */
    public abstract View createImageView(Context context, Object path);
}
