/*
 * Robolectric tests of the ad wrappers when no ad can be served. The first test fires a low native
 * request, a main native request and a banner request. It then drives the main looper until the
 * failure callbacks have run and checks that no native ad is cached and that neither full-screen
 * manager is ready. The second test checks that the rewarded and interstitial manager singletons
 * do not keep a destroyed activity reachable.
 */
package com.evvelix.always.color.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.ads.manager.InterstitialAdManager;
import com.evvelix.always.color.ads.manager.RewardedAdManager;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The real ad SDKs load here; with no network and no Play services they answer "no ad", and the
 * app's own failure paths run.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsNoAdTest {

    @Test
    public void adRequestsEndInTheNoAdPaths() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback record the failure from inside.
        final boolean[] failed = {false};
        NativeAdLoader.loadLowNative(activity, new AdCallback() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
                failed[0] = true;
            }
        });
        NativeAdLoader.loadMainNative(activity);
        // The main native load sets the flag as soon as it starts.
        assertTrue(NativeAdLoader.isLoading);
        FrameLayout container = new FrameLayout(activity);
        // The container starts hidden, so a later visible state could only come from the banner
        // code.
        container.setVisibility(View.GONE);
        BannerAdHelper.showBanner(activity, container);

        // The loop runs up to 100 passes with a 100 ms real sleep each, about ten seconds in all.
        // It stops once the low request has failed and the main load has cleared its flag. idle()
        // runs whatever the ad callbacks post to the main thread.
        for (int i = 0; i < 100 && (!failed[0] || NativeAdLoader.isLoading); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(failed[0]);
        // The failed main request clears the flag so the next bind may try again.
        assertFalse(NativeAdLoader.isLoading);
        assertNull(AppConfig.getInstance().getNativeAd());
        assertNull(AppConfig.getInstance().getRewardNativeAd());
        // The banner view was added, but its container is shown only after a load.
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(RewardedAdManager.getInstance(activity).isReady());
        assertFalse(InterstitialAdManager.getInstance(activity).isReady());
    }

    @Test
    public void adManagersLetGoOfAFinishedScreen() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        RewardedAdManager.getInstance(first.get());
        InterstitialAdManager.getInstance(first.get());
        // The first activity goes through its whole lifecycle, and only a weak reference to it is
        // kept.
        WeakReference<Activity> gone = new WeakReference<>(first.pause().stop().destroy().get());
        // Clearing the controller drops the test's own strong path to the destroyed activity.
        first = null;
        // Asking both managers for a second activity gives them the chance to replace whatever
        // they held for the first.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedAdManager.getInstance(second);
        InterstitialAdManager.getInstance(second);
        // System.gc() is only a request, so it is repeated up to 20 times, 50 ms apart, until the
        // reference clears.
        for (int i = 0; i < 20 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(gone.get());
    }
}
