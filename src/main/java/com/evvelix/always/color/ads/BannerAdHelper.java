/*
 * Adds an adaptive AdMob banner to a given FrameLayout at the bottom center and shows the layout
 * once an ad arrives. showBanner builds the view, sets its size from getAdSize, attaches a
 * listener that only logs events apart from revealing the container, and then sends one request.
 */
package com.evvelix.always.color.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evvelix.always.color.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdHelper {


    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixel width to dp with truncation: 1080px at density 2.75 gives 392dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static void showBanner(Activity activity, FrameLayout frameLayout) {
        // Null inputs only log, and no banner is added.
        if (activity == null || frameLayout == null) {
            Log.d("AdMobBnnerHelper", "showAdaptiveBanner failed: params is null.");
        } else {
            // Get ad unit ID from resource file of the activity.
            String adUnitId = activity.getString(R.string.adMobBannerId);

            final AdView adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // A new AdView is created and added on every call; the layout is not cleared first.
            frameLayout.addView(adView, layoutParams);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Set adaptive banner ad size.
            adView.setAdSize(getAdSize(activity));

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    Log.d("AdMobBnnerHelper", "onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Log.d("AdMobBnnerHelper", "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("AdMobBnnerHelper", "onAdFailedToLoad:" + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("AdMobBnnerHelper", "onAdLeftApplication");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("AdMobBnnerHelper", "onAdLoaded");
                    // The container is revealed only on a successful load, so it can start hidden
                    // and stay hidden when loading fails.
                    frameLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    Log.d("AdMobBnnerHelper", "onAdOpened");
                }
            });
            // Runs after the size is set, since AdMob needs a banner size before loading.
            adView.loadAd(adRequest);
        }
    }

}
