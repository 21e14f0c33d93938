package com.evvelix.always.color.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;

/**
 * Starts the ad SDK once per process: AppLovin MAX for interstitial and rewarded ads, and the
 * advertising id lookup.
 */
public class AdsManager {
    private static boolean initialized = false;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        AdIdHelper.loadAdvertisingId(context);
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(context);
    }
}
