/*
 * Runs the settings screen. It holds sound, vibration and effect switches stored in preferences,
 * purchase buttons for ad removal, extra unlocks and a subscription, links to legal pages, and a
 * native ad slot. initView registers a purchase listener on the shared billing service and binds
 * every view. Each onResume reloads the ad, refreshes the subscription area and reads the
 * subscription SKU. The purchase callbacks update the screen in place without waiting for the next
 * resume.
 */
package com.evvelix.always.color;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evvelix.always.color.ads.AdCallback;
import com.evvelix.always.color.ads.NativeAdLoader;
import com.evvelix.always.color.base.BaseActivity;
import com.evvelix.always.color.bean.UnlockPicBean;
import com.evvelix.always.color.iap.IapListener;
import com.evvelix.always.color.iap.billing.BillingService;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.always.color.util.IntentUtils;
import com.evvelix.color.common.util.PrefsUtil;
import com.evvelix.color.common.util.ToastUtil;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.gson.Gson;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView ivShock;
    private TextView ivMusic;
    private TextView ivEffect;
    private TextView tvSubscription;
    private TextView manageSubscription;
    private TextView tvFeedback;
    private TextView tvPrivacy;
    private TextView tvRemainingPics;
    private TextView removeAds;
    private CardView cardOne;
    private CardView cardTwo;
    private CardView card;
    private CardView cardUnlockPic;
    private CardView cardSubscription;
    /**
     * Shared billing service from AppConfig; the listener set in initView receives the purchase
     * results started from this screen.
     */
    private BillingService mBillingManager;
    /**
     * VIP state as of the last refreshSubscriptionUi call; the unlock callback reads it to decide
     * whether the unlock card and count are shown.
     */
    private boolean isVip;
    /**
     * Empty until the first onResume; used only in the manage-subscription address for VIP users.
     */
    private String productSku = "";
    /**
     * Native ad container; loadNativeAd hides it or fills it on each resume.
     */
    private TemplateView templateView;

    @Override
    protected void initView() {
        mBillingManager = AppConfig.getInstance().getBillingClient();
        mBillingManager.setOnIapListener(new IapListener() {
            @Override
            public void onPurchase(String sku, double price, String currency, String receipt) {
                // The SKU is compared without regard to case. Only the ad-removal product changes
                // anything here.
                if ("com.evvelix.always.color.removeads".equalsIgnoreCase(sku)) {
                    AppConfig.getInstance().setRemoveAds(true);
                    removeAds.setText(getString(R.string.ads_removed));
                }
            }

            @Override
            public void onUnlock() {
                UnlockPicBean bean = AppConfig.getInstance().getUnlockInfoBean();
                // Each successful unlock purchase adds 5 to the stored remaining count, which is
                // saved as JSON. The on-screen count is refreshed from AppConfig only for non-VIP
                // users.
                bean.remain += 5;
                AppConfig.getInstance().setUnlockInfo(new Gson().toJson(bean));
                cardUnlockPic.setVisibility(isVip ? View.GONE : View.VISIBLE);
                if (!isVip) {
                    tvRemainingPics.setText(String.valueOf(AppConfig.getInstance().getRemainingUnlocks()));
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.license).setOnClickListener(this);

        ivShock = findViewById(R.id.shock);
        ivMusic = findViewById(R.id.music);

        tvSubscription = findViewById(R.id.tv_sub);

        removeAds = findViewById(R.id.remove_ads);
        manageSubscription = findViewById(R.id.tv_manage_sub);

        tvSubscription.setOnClickListener(this);
        removeAds.setOnClickListener(this);
        manageSubscription.setOnClickListener(this);

        ivEffect = findViewById(R.id.iv_effect);
        ivEffect.setOnClickListener(this);
        card = findViewById(R.id.cardDowngradeSubscribe);
        card.setVisibility(View.GONE);
        cardOne = findViewById(R.id.cardOne);
        cardTwo = findViewById(R.id.cardTwo);
        cardOne.setOnClickListener(this);
        cardTwo.setOnClickListener(this);
        tvFeedback = findViewById(R.id.tv_feedback);
        tvPrivacy = findViewById(R.id.tv_privacy);
        tvRemainingPics = findViewById(R.id.remaining_pics);
        cardUnlockPic = findViewById(R.id.cardOperate);
        cardUnlockPic.setOnClickListener(this);
        cardSubscription = findViewById(R.id.cardSubscription);

        ivShock.setOnClickListener(this);
        ivMusic.setOnClickListener(this);

        // Sound and vibration default to on and the effect switch to off when nothing is stored;
        // each switch's selected state mirrors its stored value.
        boolean music = (boolean) PrefsUtil.get(this, "music_switch", true);
        boolean shock = (boolean) PrefsUtil.get(this, "shock_switch", true);
        ivShock.setSelected(shock);
        ivMusic.setSelected(music);
        ivEffect.setSelected((boolean) PrefsUtil.get(this, "effect_switch", false));

        // The label reflects purchase state when the screen opens; a later purchase updates it
        // through the listener above.
        if (AppConfig.getInstance().isSkuPurchased("com.evvelix.always.color.removeads")) {
            removeAds.setText(getString(R.string.ads_removed));
        } else {
            removeAds.setText(getString(R.string.remove_ads));
        }

        TextView tvVersion = findViewById(R.id.tv_version);
        String versionName = CommonUtils.getVersionName(this);
        tvVersion.setText(String.format(Locale.ENGLISH, "%s", versionName));

        //广告管理.
        templateView = findViewById(R.id.my_template);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The unlock card starts the same unlock product purchase that MainActivity's dialog
            // uses.
            case R.id.cardOperate:
                mBillingManager.buy(this, "com.evvelix.always.color.unlockpictures");
                break;
            // The view with id back starts the rate-app flow.
            case R.id.back:
                IntentUtils.rateApp(this);
                break;
            case R.id.privacy:
                IntentUtils.openUrl(this, getString(R.string.url_privacy));
                break;
            // The view with id settings opens the terms page.
            case R.id.settings:
                IntentUtils.openUrl(this, getString(R.string.url_terms));
                break;
            case R.id.license:
                IntentUtils.openUrl(this, getString(R.string.url_license));
                break;
            case R.id.iv_effect:
                // Each switch flips its selected state and stores the new value. The effect switch
                // also updates the shared AppConfig.isEffectOn, which keeps it in step without
                // reading preferences; vibration and sound are stored only.
                if (ivEffect.isSelected()) {
                    ivEffect.setSelected(false);
                } else {
                    ivEffect.setSelected(true);
                }
                AppConfig.isEffectOn = ivEffect.isSelected();
                PrefsUtil.put(this, "effect_switch", ivEffect.isSelected());
                break;
            case R.id.shock:
                if (ivShock.isSelected()) {
                    ivShock.setSelected(false);
                } else {
                    ivShock.setSelected(true);
                }
                PrefsUtil.put(this, "shock_switch", ivShock.isSelected());
                break;
            case R.id.music:
                if (ivMusic.isSelected()) {
                    ivMusic.setSelected(false);
                } else {
                    ivMusic.setSelected(true);
                }
                PrefsUtil.put(this, "music_switch", ivMusic.isSelected());
                break;
            case R.id.remove_ads:
                mBillingManager.buy(this, "com.evvelix.always.color.removeads");
                break;
            case R.id.tv_sub:
                openSubscriptionPage();
                break;
            case R.id.feedback:
                IntentUtils.shareApp(this);
                break;
            case R.id.contact:
                IntentUtils.sendEmail(this, getString(R.string.email_sad));
                break;
            // Non-VIP users get the plain subscriptions page. VIP users get the same page with the
            // current SKU and this package added as query parameters, using productSku from the
            // last onResume.
            case R.id.tv_manage_sub:
                String url;
                if (!AppConfig.getInstance().getVip()) {
                    url = "https://play.google.com/store/account/subscriptions";
                } else {
                    url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", productSku, getPackageName());
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
        }
    }

    /**
     * Same behaviour as MainActivity's version: a toast for VIP users, otherwise the subscription
     * screen.
     */
    private void openSubscriptionPage() {
        if (AppConfig.getInstance().getVip()) {
            ToastUtil.showShortToast(this, getString(R.string.you_are_vip));
        } else {
            startActivity(new Intent(this, SubActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing this flag here stops MainActivity's onResume from showing the unlock dialog
        // when the user returns from settings.
        AppConfig.getInstance().setPremiumPending(false);

        loadNativeAd();
        refreshSubscriptionUi();
        // The SKU is read after the UI refresh, so the first click on manage subscription uses the
        // value from this resume.
        productSku = AppConfig.getInstance().getSubscriptionSku();
    }

    /**
     * No ad is requested for ad-removal or VIP users, and the slot is hidden. Otherwise the slot
     * stays as it is until loading finishes, then shows AppConfig's native ad on a white
     * background. A failed load changes nothing.
     */
    private void loadNativeAd() {
        if (AppConfig.getInstance().getRemoveAds() || AppConfig.getInstance().getVip()) {
            templateView.setVisibility(View.GONE);
        } else {
            NativeAdLoader.loadLowNative(this, new AdCallback() {
                @Override
                public void onAdLoaded() {
                    templateView.setVisibility(View.VISIBLE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                    templateView.setStyles(styles);
                    templateView.setNativeAd(AppConfig.getInstance().getNativeAd());
                }

                @Override
                public void onAdFailed() {

                }
            });
        }
    }

    /**
     * For VIP users, the label comes from the active SKU, compared without regard to case. The
     * year and month products get their own labels, and any other or empty SKU shows the forever
     * label. Non-VIP users see the subscribe label, both purchase cards and the remaining unlock
     * count; for VIP users both cards are hidden and the count is left as it was.
     */
    private void refreshSubscriptionUi() {
        isVip = AppConfig.getInstance().getVip();
        if (isVip) {
            String activeSubscriptionSku = mBillingManager.getActiveSubscriptionSku();
            if (!TextUtils.isEmpty(activeSubscriptionSku)) {
                if ("com.evvelix.always.color.one.year.new".equalsIgnoreCase(activeSubscriptionSku)) {
                    tvSubscription.setText(R.string.year_subscribed);
                } else if ("com.evvelix.always.color.one.month.new".equalsIgnoreCase(activeSubscriptionSku)) {
                    tvSubscription.setText(R.string.month_subscribed);
                } else {
                    tvSubscription.setText(R.string.forever_subscribed);
                }
            } else {
                tvSubscription.setText(R.string.forever_subscribed);
            }
        } else {
            tvSubscription.setText(getString(R.string.subscribe));
        }
        cardUnlockPic.setVisibility(isVip ? View.GONE : View.VISIBLE);
        cardSubscription.setVisibility(isVip ? View.GONE : View.VISIBLE);

        if (!isVip) {
            tvRemainingPics.setText(String.valueOf(AppConfig.getInstance().getRemainingUnlocks()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
