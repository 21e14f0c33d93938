/*
 * Keeps one interstitial ad loaded and shows it on request, forwarding its events to the
 * AdEventListener passed to the latest show call. The constructor creates the ad from a string
 * resource, attaches a MAX listener and schedules the first load five seconds later. After that,
 * each hide or display failure reloads at once, and each load failure retries after a delay that
 * grows per failure. The retry counter and the listener are state shared between the callbacks and
 * show, and getInstance hands out a single static manager.
 */
package com.evvelix.always.color.ads.manager;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.evvelix.always.color.R;
import com.evvelix.always.color.ads.AdEventListener;
import com.evvelix.always.color.util.AnalyticsEvents;
import com.evvelix.always.color.util.EventReporter;
import com.evvelix.color.common.util.LogUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdManager {
  MaxInterstitialAd interstitialAd;
  private Activity activity;
  private static InterstitialAdManager instance;
  private AdEventListener listener;
  /**
   * Counts consecutive load failures. Each successful load resets it to 0, and it is the exponent
   * of the retry delay.
   */
  private int retryCount = 0;

  private InterstitialAdManager(Activity mActivity) {
    activity = mActivity;
    interstitialAd = new MaxInterstitialAd(activity.getString(R.string.interstitial), activity);
    interstitialAd.setListener(new MaxAdListener() {
      @Override
      public void onAdLoaded(MaxAd maxAd) {
        LogUtil.infoTagged("luck", "Interstitial onAdLoaded : ");
        retryCount = 0;
        if (listener != null) {
          listener.onLoaded();
        }
      }

      @Override
      public void onAdDisplayed(MaxAd maxAd) {

      }

      @Override
      public void onAdHidden(MaxAd maxAd) {
        // The reload is requested before the caller is told about the close, so a new ad is
        // already on its way when the listener reacts.
        loadAd();
        if (listener != null) {
          listener.onAdClosed();
        }
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("ad_type", "interstitial");
          jsonObject.put("action", "show");
        } catch (JSONException e) {
        }
        EventReporter.logEvent("ad_show", jsonObject);
      }

      @Override
      public void onAdLoadFailed(String adUnitId, MaxError error) {
        AnalyticsEvents.logAdClick("Interstitial");
        retryCount++;
        // Exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        // The first failure waits 2 s, the third 8 s, and from the sixth on 64 s. The Handler
        // posts to the Looper of the thread running this callback.
        Handler handler = new Handler();
        LogUtil.infoTagged("luck", "Interstitial adUnitId : " + adUnitId);
        LogUtil.infoTagged("luck", "Interstitial errorCode : " + error.getMessage());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            loadAd();
          }
        }, delayMillis);
      }

      @Override
      public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
        Log.d("luck", "interstitial onAdDisplayFailed : " + error.getMessage());
        loadAd();
        if (listener != null) {
          listener.onShowFailed();
        }
      }

      @Override
      public void onAdClicked(MaxAd maxAd) {
        AnalyticsEvents.logContentView("interstitial");
        if (listener != null) {
          listener.onClicked();
        }
      }
    });

    // The first load runs 5000 ms after construction, on the constructing thread's Looper, so that
    // thread must have one.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        LogUtil.infoTagged("luck", "Interstitial first load ! ");
        loadAd();
      }
    }, 1000 * 5);
  }

  /**
   * A later call with an Activity rebinds the manager to it, so a finished one is not kept.
   */
  public static InterstitialAdManager getInstance(Activity mActivity) {
    // The first call must pass a non-null Activity, because the constructor reads the ad unit id
    // from its resources.
    if (instance == null) {
      instance = new InterstitialAdManager(mActivity);
    } else if (mActivity != null) {
      instance.activity = mActivity;
    }

    return instance;
  }

  private void loadAd() {
    interstitialAd.loadAd();
    AnalyticsEvents.logAddToCart("Interstitial");
  }

  public boolean isReady() {
    return interstitialAd != null && interstitialAd.isReady();
  }

  public void show(AdEventListener event) {
    // The listener is replaced even when nothing is shown. If no ad is ready, no callback follows
    // now, and a later onLoaded goes to this listener.
    listener = event;
    if (activity == null) {
      Log.e("luck", "加载InterstitialHelper失败。");
      return;
    }

    if (interstitialAd != null && interstitialAd.isReady()) {
      interstitialAd.showAd();
    }
  }
}
