/*
 * Loads banner images into rounded image views for the banner library. createImageView builds each
 * view and displayImage fills it through Glide with a placeholder.
 */
package com.evvelix.always.color.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.evvelix.always.color.R;
import com.evvelix.color.common.util.DisplayUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // Without a network the view is left as it is; it is not even given the placeholder.
        if (ResourceApi.isNetworkAvailable(context)) {
            Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.image_placeholder);
            // The cast holds because createImageView returns a RoundedImageView, which is an
            // ImageView subclass.
            GlideUtils.withContext(context).load(path).placeholder(placeholder).into((ImageView)imageView);
        }
    }

    @Override
    public View createImageView(Context context, Object path) {
        RoundedImageView imageView = new RoundedImageView(context, null);
        imageView.setCornerRadius(DisplayUtils.dp2px(context, 10.0F));
        return imageView;
    }
}
