/*
 * Requests AdMob native ads for two slots and stores each result in AppConfig. loadLowNative saves
 * to the plain native slot and reports through an AdCallback, while loadMainNative saves to the
 * reward native slot that MainListAdapter shows. The main load is guarded by the static isLoading
 * flag, set just before the request and cleared on success or failure, so overlapping calls start
 * one request at a time. Both loaders ask for a single ad with multiple images and unmuted video.
 */
package com.evvelix.always.color.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.color.common.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdLoader {

    /**
     * Process-wide flag used only by loadMainNative; loadLowNative neither checks nor sets it.
     */
    public static boolean isLoading;

    /**
     * No in-flight guard here, so every call starts a new request; callback must be non-null since
     * both outcomes invoke it.
     */
    public static void loadLowNative(Context context, final AdCallback callback) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.adMobNativeId))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                        LogUtil.infoTagged("lucknative", "Low native Loaded  ");
                        // Stored before the callback runs, so the callback can read the new ad
                        // from AppConfig.
                        AppConfig.getInstance().setNativeAd(unifiedNativeAd);
                        callback.onAdLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogUtil.infoTagged("lucknative", "Low native errorCode : " + errorCode);
                        callback.onAdFailed();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setRequestMultipleImages(true)
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(false)
                                .build())
                        .build()).build();
        LogUtil.infoTagged("lucknative", "Low native start load ");
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }

    public static void loadMainNative(Context context) {
        if (isLoading) {
            LogUtil.infoTagged("luck", "native is loading...");
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.adMobNativeId))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                        LogUtil.infoTagged("lucknative", "main native Loaded  ");
                        // Replaces the cached ad that MainListAdapter shows on its next ad bind.
                        AppConfig.getInstance().setRewardNativeAd(unifiedNativeAd);

                        isLoading = false;

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogUtil.infoTagged("lucknative", "main native errorCode : " + errorCode);
                        // Cleared on failure too, so a later bind can retry.
                        isLoading = false;

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setRequestMultipleImages(true)
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(false)
                                .build())
                        .build()).build();
        LogUtil.infoTagged("lucknative", "main native start load ");
        // Set before loadAds so a second call arriving before any result returns early.
        isLoading = true;
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }
}
