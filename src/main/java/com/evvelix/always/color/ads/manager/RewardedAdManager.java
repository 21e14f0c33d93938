/*
 * Keeps one rewarded video loaded and plays it on request, passing close, click and reward events
 * to the listener given to the latest show call. The constructor builds the ad from a string
 * resource, installs a MAX listener and starts the first load 2500 ms later. Closes and display
 * failures reload at once, and load failures retry after a delay that doubles per failure. A
 * single static manager holds the ad, its Activity, the listener and the retry counter that these
 * callbacks share.
 */
package com.evvelix.always.color.ads.manager;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.evvelix.always.color.R;
import com.evvelix.always.color.ads.AdEventListener;
import com.evvelix.always.color.util.AnalyticsEvents;
import com.evvelix.always.color.util.EventReporter;
import com.evvelix.color.common.util.LogUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdManager {
  private MaxRewardedAd rewardedAd;
  private Activity activity;
  private static RewardedAdManager instance;
  private AdEventListener listener;
  /**
   * Counts consecutive load failures. A successful load resets it, and it drives the retry delay.
   */
  private int retryCount = 0;

  private RewardedAdManager(Activity mActivity) {
    activity = mActivity;
    rewardedAd = MaxRewardedAd.getInstance(activity.getString(R.string.reward), activity);
    rewardedAd.setListener(new MaxRewardedAdListener() {
      @Override
      public void onRewardedVideoStarted(MaxAd maxAd) {
      }

      @Override
      public void onRewardedVideoCompleted(MaxAd maxAd) {

      }

      @Override
      public void onAdLoaded(MaxAd maxAd) {
        // A successful load only resets the backoff; no listener method runs here.
        LogUtil.infoTagged("luck", "reward adUnitId success");
        retryCount = 0;
      }

      @Override
      public void onAdDisplayed(MaxAd maxAd) {

      }

      @Override
      public void onAdHidden(MaxAd maxAd) {
        loadAd();
        if (listener != null) {
          listener.onAdClosed();
        }
      }

      @Override
      public void onAdLoadFailed(String adUnitId, MaxError error) {
        AnalyticsEvents.logAdClick("Rewarded");
        retryCount++;
        // Exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        // The delay is 2^min(6, retryCount) seconds: 2 s, 4 s, 8 s and so on, up to 64 s. It is
        // posted on the Looper of the thread running this callback.
        Handler handler = new Handler();

        LogUtil.infoTagged("luck", "reward adUnitId : " + adUnitId);
        LogUtil.infoTagged("luck", "reward errorCode : " + error.getMessage());

        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            loadAd();
          }
        }, delayMillis);
      }

      @Override
      public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // A failed display only requests a new ad; the listener is not told.
        loadAd();
      }

      @Override
      public void onAdClicked(MaxAd maxAd) {
        if (listener != null) {
          listener.onClicked();
        }
      }

      @Override
      public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        AnalyticsEvents.logSearch("rewarded_video");
        if (listener != null) {
          listener.onRewarded();
        }

        // An ad_show event with action reward is logged once per granted reward, after the
        // listener has run.
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("ad_type", "reward");
          jsonObject.put("action", "reward");
        } catch (JSONException e) {
        }
        EventReporter.logEvent("ad_show", jsonObject);
      }
    });

    // The first load waits 1000 * 2 + 500 = 2500 ms after construction. new Handler() needs a
    // Looper on the constructing thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        loadAd();
      }
    }, 1000 * 2 + 500L);
  }

  /**
   * A later call with an Activity rebinds the manager and the ad to it, so a finished one is not
   * kept.
   */
  public static RewardedAdManager getInstance(Activity activity) {
    // The first call needs a non-null Activity, because the constructor reads the ad unit id
    // resource from it.
    if (instance == null) {
      instance = new RewardedAdManager(activity);
    } else if (activity != null) {
      instance.activity = activity;
      MaxRewardedAd.updateActivity(activity);
    }

    return instance;
  }

  private void loadAd() {
    LogUtil.infoTagged("luck", "reward adUnitId start load");
    rewardedAd.loadAd();
    AnalyticsEvents.logAddToCart("Rewarded");
  }

  public boolean isReady() {
    return rewardedAd != null && rewardedAd.isReady();
  }

  /**
   * The activity argument is only null-checked. The ad stays bound to the Activity given to the
   * latest getInstance call.
   */
  public void show(Activity activity, AdEventListener listener) {
    if (activity == null) {
      LogUtil.error("加载RewardHelper失败。");
      return;
    }

    // The listener is stored before the readiness check. When no ad is ready nothing plays and no
    // callback follows, but later events still go to this listener.
    this.listener = listener;
    if (rewardedAd != null && rewardedAd.isReady()) {
      rewardedAd.showAd();
    }
  }
}
