/*
 * Runs the app's main screen: a pager of four fragments, a bottom tab bar, a title and a
 * promotional GIF. Each page change, whether from a tab click, the settings button, another
 * fragment or a new intent, goes through onPageChangeListener. That listener updates the tab looks
 * and the title, then animates the bar back into view. Scroll callers can slide the bar out of
 * view between those changes. On creation the screen logs launch time, reads the unlock product's
 * price and loads a native ad after a delay. On each resume it may show a review or unlock dialog
 * and sends the user back to the splash screen once the day has changed.
 */
package com.evvelix.always.color;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evvelix.always.color.ads.NativeAdLoader;
import com.evvelix.always.color.base.BaseActivity;
import com.evvelix.always.color.bean.UnlockPicBean;
import com.evvelix.always.color.fragment.ArtFragment;
import com.evvelix.always.color.fragment.DailyFragment;
import com.evvelix.always.color.fragment.MainFragment;
import com.evvelix.always.color.fragment.ThemeFragment;
import com.evvelix.always.color.iap.IapListener;
import com.evvelix.always.color.iap.billing.BillingService;
import com.evvelix.always.color.util.EventReporter;
import com.evvelix.always.color.util.GlideUtils;
import com.evvelix.always.color.util.ImageLoader2;
import com.evvelix.always.color.view.dialog.ReviewDialog;
import com.evvelix.always.color.view.dialog.UnlockDialog;
import com.evvelix.color.common.util.DateUtil;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosts the four-page pager with its bottom tab bar. The bar hides by a negative bottom margin in
 * the range -barHeight to 0, and shows again when a page is selected.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainFragment.OnSwitchTabListener {

    /**
     * Pages in pager order; the adapter hands out these same instances by index, so index 3 is the
     * art page that onPageSelected and onClick treat as the settings/mine page.
     */
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private TextView titleView;
    private ImageView ivSettings;

    private FrameLayout homeTab;
    private FrameLayout fourthTab;
    private FrameLayout thirdTab;
    private FrameLayout secondTab;

    private TextView homeLabel;
    private TextView fourthLabel;
    private TextView thirdLabel;
    private TextView secondLabel;

    private ImageView homeIcon;
    private ImageView fourthIcon;
    private ImageView thirdIcon;
    private ImageView secondIcon;

    private View bottom;
    /**
     * Full travel of the bar in pixels, 55 dp converted in initView; the bottom margin is kept
     * between -barHeight and 0 by moveBottomBar.
     */
    private int barHeight;
    /**
     * The one animator allowed to write the bar's margin; it is cancelled before a new one starts
     * and before any manual move, so two writers never fight over the same layout params.
     */
    private ValueAnimator va;

    private ImageView ivAd;
    /**
     * Creation time of this activity; onResume compares it to the current day in checkSession.
     */
    private long startTime;
    private BillingService mBillingManager;

    /**
     * On page 3 the top-right icon changes to the mine image, and its click then opens settings
     * instead of switching pages.
     */
    private ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            if (i == 3) {
                ivSettings.setImageResource(R.drawable.mine);
            } else {
                ivSettings.setImageResource(R.drawable.settings);
            }

            // Every tab is first set to its unselected look so the switch below only has to mark
            // the chosen one; an index outside 0..3 would leave all tabs unselected and the title
            // unchanged.
            resetTabLabels();
            animateBottomBar();
            switch (i) {
                case 0:
                    homeIcon.setVisibility(View.VISIBLE);
                    homeLabel.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.home));
                    break;
                case 1:
                    secondIcon.setVisibility(View.VISIBLE);
                    secondLabel.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.ringtone));
                    break;
                case 2:
                    thirdIcon.setVisibility(View.VISIBLE);
                    thirdLabel.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.daily));
                    break;
                case 3:
                    fourthIcon.setVisibility(View.VISIBLE);
                    fourthLabel.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.classic_art));
                    break;
            }
        }
    };

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new ThemeFragment());
        fragments.add(new DailyFragment());
        fragments.add(new ArtFragment());
        // A limit equal to the page count keeps all four fragments alive, so switching tabs never
        // rebuilds a page.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setCurrentItem(0);
    }

    /**
     * When createTime falls on an earlier day than now, the app restarts at the splash screen and
     * this activity finishes; on the same day nothing happens.
     */
    private void checkSession(long createTime) {
        if (!DateUtil.isSameDay(createTime, System.currentTimeMillis())) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * The query runs on a new thread. Only the first returned detail is used, and only a non-empty
     * price replaces AppConfig.priceText. A null or empty result leaves the previous price in
     * place.
     */
    private void fetchProductPrice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> skuNames = new ArrayList<>();
                skuNames.add("com.evvelix.always.color.unlockpictures");
                mBillingManager.queryInAppDetails(skuNames, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            SkuDetails productDetail = skuDetailsList.get(0);
                            Log.d("lucky", "productDetail.getPrice() : " + productDetail.getPrice());

                            String price = productDetail.getPrice();
                            if (!TextUtils.isEmpty(price)) {
                                AppConfig.priceText = price;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * When shown, the GIF is loaded from assets only if ImageLoader2.canLoad allows it, otherwise
     * the view is visible with whatever it held; hiding does not clear the image.
     */
    private void showPromoGif(boolean show) {
        if (show) {
            ivAd.setVisibility(View.VISIBLE);
            if (ImageLoader2.canLoad(this))
                GlideUtils.withFragmentActivity(this)
                    .load("file:///android_asset/gif/home_sub.gif")
                    .into(ivAd);
        } else {
            ivAd.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        viewPager = findViewById(R.id.view_pager);
        titleView = findViewById(R.id.title);
        ivSettings = findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(this);

        homeTab = findViewById(R.id.tab_1);
        fourthTab = findViewById(R.id.tab_4);
        thirdTab = findViewById(R.id.tab_3);
        secondTab = findViewById(R.id.tab_2);
        homeTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);

        homeLabel = findViewById(R.id.label_1);
        fourthLabel = findViewById(R.id.label_4);
        thirdLabel = findViewById(R.id.label_3);
        secondLabel = findViewById(R.id.label_2);

        homeIcon = findViewById(R.id.icon_1);
        fourthIcon = findViewById(R.id.icon_4);
        thirdIcon = findViewById(R.id.icon_3);
        secondIcon = findViewById(R.id.icon_2);
        bottom = findViewById(R.id.bottom);

        // Gives the home tab the selected look that onPageSelected gives page 0, matching the page
        // the pager opens on.
        homeIcon.setVisibility(View.VISIBLE);
        homeLabel.setVisibility(View.GONE);

        ivAd = findViewById(R.id.iv_ad);
        ivAd.setOnClickListener(this);
    }

    /**
     * Returns the bar to fully shown. The animation runs from the current margin to 0 over 200 ms
     * with acceleration. For example, from a margin of -165 the values rise toward 0, and each
     * frame writes them back through setLayoutParams. When the margin is already 0 the animation
     * runs with a constant value.
     */
    public void animateBottomBar() {
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();

        int bottomMargin = mLayoutParams.bottomMargin;

        // Cancelling first stops an older animation from writing stale margins after this one
        // starts.
        if (va != null && va.isRunning()) {
            va.cancel();
        }
        va = ValueAnimator.ofInt(bottomMargin, 0);
        va.setDuration(200);
        va.setRepeatCount(0);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();
                mLayoutParams.bottomMargin = margin;
                bottom.setLayoutParams(mLayoutParams);
            }
        });
        va.start();
    }

    /**
     * Icons mark the selected tab and labels the rest, so this hides every icon and shows every
     * label.
     */
    void resetTabLabels() {
        homeIcon.setVisibility(View.GONE);
        fourthIcon.setVisibility(View.GONE);
        thirdIcon.setVisibility(View.GONE);
        secondIcon.setVisibility(View.GONE);
        homeLabel.setVisibility(View.VISIBLE);
        fourthLabel.setVisibility(View.VISIBLE);
        thirdLabel.setVisibility(View.VISIBLE);
        secondLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shifts the bar by direction pixels and clamps the margin to -barHeight..0. With barHeight =
     * 165 px, a margin of -160 and direction -10 gives -170, clamped to -165. When the bar is
     * already at a limit and the step would pass it, the method returns without cancelling a
     * running animation.
     */
    public void moveBottomBar(int direction) {
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        int currentMargin = mLayoutParams.bottomMargin;
        int newMargin = currentMargin + direction;

        // 保护逻辑
        if (currentMargin == 0 || currentMargin == -barHeight) {
            if (newMargin > 0 || newMargin < -barHeight) {
                return;
            }
        }
        // A running show-animation would overwrite this manual margin on its next frame, so it is
        // stopped before the new value is written.
        if (va != null && va.isRunning()) {
            va.cancel();
        }

        if (newMargin > 0) newMargin = 0;
        if (newMargin < -barHeight) newMargin = -barHeight;
        mLayoutParams.bottomMargin = newMargin;
        bottom.setLayoutParams(mLayoutParams);
    }

    /**
     * Last position passed to trackScroll, starting at 0; it is separate from the pager's current
     * item.
     */
    private int currentPage = 0;

    /**
     * Moves the bar by the change in position. Going from 120 to 150 calls moveBottomBar(30),
     * which raises the margin toward 0 and shows the bar. Going back to 120 hides it by 30. A
     * repeated position does nothing.
     */
    public void trackScroll(int position) {
        if (currentPage == position) return;
        moveBottomBar(position - currentPage);
        currentPage = position;
    }

    /**
     * The sign is flipped, so a positive amount pushes the margin toward -barHeight.
     */
    public void scrollBottomBarBy(int amount) {
        // For example, an amount of 20 at a margin of 0 gives -20, hiding 20 pixels of the bar.
        moveBottomBar(-amount);
    }

    @Override
    public void onSwitchTab(int position) {
        // Going through the pager fires onPageSelected, so the title, tab looks and bar follow;
        // the promo GIF visibility is not changed here.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void initView() {
        // barHeight must be set before any move of the bar, and views are bound before
        // initFragments, which needs the pager.
        barHeight = DisplayUtils.dp2px(this, 55);
        startTime = System.currentTimeMillis();

        bindViews();
        initFragments();
        showPromoGif(!AppConfig.getInstance().getVip());

        // SplashActivity.startTime is a shared static. The elapsed time since the splash is
        // reported once, and resetting it to 0 keeps later creations of this activity from
        // reporting again. A failed put is ignored, and the event is still logged.
        if (SplashActivity.startTime > 0) {
            EventReporter.logEvent("cost_time", new JSONObject() {
                {
                    try {
                        put("launch_main_time", (System.currentTimeMillis() - SplashActivity.startTime));
                        put("class", "MainActivity");
                        put("method", "MainActivity$init");
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });

            SplashActivity.startTime = 0;
        }

        // Without a billing client the price query is skipped and AppConfig.priceText keeps its
        // current value.
        mBillingManager = AppConfig.getInstance().getBillingClient();
        if (mBillingManager != null) {
            fetchProductPrice();
        }

        String regin = AppConfig.getInstance().getSubscriptionSku();

        // VIP and ad-removal state are checked when the one-second delay ends, not when it is
        // scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppConfig.getInstance().getVip() && !AppConfig.getInstance().getRemoveAds()) {
                    NativeAdLoader.loadMainNative(MainActivity.this);
                }
            }
        }, (1 * 1000));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_settings:
                // On page 3 the button opens settings; on any other page it jumps to page 3 and
                // hides the promo.
                if (viewPager.getCurrentItem() == 3) {
                    startActivity(new Intent(this, SettingActivity.class));
                } else {
                    showPromoGif(false);
                    viewPager.setCurrentItem(3);
                }
                break;
            case R.id.iv_ad:
                //点击跳转订阅界面.
                openSubscriptionPage();
                break;
            // Non-VIP users see the promo on pages 0 and 2; it is hidden on pages 1 and 3
            // regardless of VIP.
            case R.id.tab_1:
                showPromoGif(!AppConfig.getInstance().getVip());
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_2:
                showPromoGif(false);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_3:
                showPromoGif(!AppConfig.getInstance().getVip());
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_4:
                showPromoGif(false);
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getIntent return it from now on.
        setIntent(intent);
        String ringName = intent.getStringExtra("ringName");
        // Only the presence of the ringName extra matters; its value is not read here, and the
        // pager moves to page 1.
        if (ringName != null) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending review dialog wins over a pending unlock dialog. Each flag is cleared right
        // after its dialog is shown, so each dialog appears once per request. The review dialog is
        // skipped when the app is already rated.
        if (AppConfig.getInstance().getReviewPending() && !AppConfig.getInstance().isAppRated()) {
            ReviewDialog dialog = new ReviewDialog(this, false);
            dialog.show();
            AppConfig.getInstance().setReviewPending(false);
        } else if (AppConfig.getInstance().getPremiumPending()) {
            UnlockDialog unlockDialog = new UnlockDialog(this, R.style.UnlockDialog);
            unlockDialog.setOnPurchaseUnlockPicsListener(new UnlockDialog.UnlockListener() {
                @Override
                public void onUnlock() {
                    // After a purchase succeeds, the listener adds 5 to the stored remaining
                    // unlocks and saves the bean back as JSON, so a remain of 3 becomes 8.
                    mBillingManager.setOnIapListener(new IapListener() {
                        @Override
                        public void onPurchase(String sku, double price, String currency, String receipt) {

                        }

                        @Override
                        public void onUnlock() {
                            UnlockPicBean bean = AppConfig.getInstance().getUnlockInfoBean();
                            bean.remain += 5;
                            AppConfig.getInstance().setUnlockInfo(new Gson().toJson(bean));
                        }
                    });
                    mBillingManager.buy(MainActivity.this, "com.evvelix.always.color.unlockpictures");
                }
            });
            unlockDialog.show();
            AppConfig.getInstance().setPremiumPending(false);
        }
        // The day check runs after any dialog has been shown, against the time this activity was
        // created.
        AppConfig.getInstance().checkNextDayAchievement();
        checkSession(startTime);
        com.github.mivetra.LogReporter.attach(this);
    }

    /**
     * VIP users get a toast instead of the subscription screen.
     */
    public void openSubscriptionPage() {
        if (AppConfig.getInstance().getVip()) {
            ToastUtil.showShortToast(this, getString(R.string.you_are_vip));
        } else {
            startActivity(new Intent(this, SubActivity.class));
        }
    }
}
