package com.evvelix.always.color;

import android.content.Intent;
import android.text.TextUtils;

import com.evvelix.always.color.util.UnlockItemHelper;

//holds a reference to a FeaturedContentActivity and acts as its UnlockDialogListener
class FeaturedContentListener implements UnlockItemHelper.UnlockDialogListener {
    final FeaturedContentActivity activity;

    FeaturedContentListener(FeaturedContentActivity activity) {
        this.activity = activity;
    }

    /**
     * A purchase is started only when the theme has a product id; otherwise dismissing does
     * nothing.
     */
    @Override
    public void onDismissed() {
        // Start the purchase when the item has a product id
        if (!TextUtils.isEmpty(activity.theme.ProductId)) {
            activity.purchaseProduct();
        }
    }

    /**
     * VIP users get no action here; everyone else is sent to the subscription screen.
     */
    @Override
    public void onWatchAd() {
        if (!AppConfig.getInstance().getVip()) {
            // Non-VIP users are sent to the subscription screen
            activity.startActivity(new Intent(activity, SubActivity.class));
        }
    }
}
