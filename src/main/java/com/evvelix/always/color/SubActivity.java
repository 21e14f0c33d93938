/*
 * Shows a subscription paywall with week, month and year plans. Labels first show built-in default
 * prices, and each is replaced when the billing service returns SkuDetails for its product, with
 * the update applied on the main thread. The weekly price is the base for both savings labels, so
 * the month and year discounts use whatever weekly value is set when they are formatted. Purchases
 * go through the shared BillingService. Leaving without pressing continue or a purchase button
 * marks premium as pending in AppConfig.
 */
package com.evvelix.always.color;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evvelix.always.color.base.BaseActivity;
import com.evvelix.always.color.iap.IapListener;
import com.evvelix.always.color.iap.billing.BillingService;
import com.evvelix.always.color.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Description :自定义解锁界面
 */
public class SubActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to the forever_* views; the savings label is written as a side effect of
     * formatMonthlyPrice.
     */
    private TextView monthlyPriceText;
    private TextView monthlyPeriodText;
    private TextView monthlySavingsText;

    private TextView yearlyPriceText;
    private TextView yearlyPeriodText;
    private TextView yearlySavingsText;

    /**
     * Bound to the mothly_* views, though they display the weekly plan.
     */
    private TextView weeklyPriceText;
    private TextView weeklyPeriodText;
    private TextView yearlyStrikePriceText;
    private BillingService iapHelper;
    /**
     * Cleared by continue and by every purchase button; while it is true, finish() sets the
     * premium-pending flag.
     */
    private boolean dismissOnExit = true;
    /**
     * Weekly price in currency units, written only by formatWeeklyPrice; it stays 0.99 until
     * weekly SkuDetails arrive.
     */
    double weeklyPriceBase = 0.99;

    /**
     * Registered on the billing service in initView and removed in onDestroy; a completed purchase
     * closes the screen and shows a success toast.
     */
    private IapListener iapListener = new IapListener() {
        @Override
        public void onUnlock() {
        }

        @Override
        public void onPurchase(final String sku, double price, String currency, String orderId) {
            SubActivity.this.finish();
            SubActivity.this.showToast(SubActivity.this.getString(R.string.totast_subscription_success));
        }

    };


    /**
     * The last three characters of the formatted string are drawn at 13 dp. formatMonthlyPrice
     * runs twice here, so the savings label is set twice with the same value.
     */
    private void showMonthlyPrice(SkuDetails subscription) {
        if (subscription != null) {
            String ori = formatMonthlyPrice(subscription)[0];
            SpannableString ss = new SpannableString(ori);
            ss.setSpan(new AbsoluteSizeSpan(13, true), ori.length() - 3, ori.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            monthlyPriceText.setText(ss);
            monthlyPeriodText.setText(formatMonthlyPrice(subscription)[1]);
        }
    }

    /**
     * Called with nulls from initView so every label shows defaults before any query returns. The
     * weekly formatter runs first because it sets weeklyPriceBase, which the monthly and yearly
     * formatters read.
     */
    private void showAllPrices(SkuDetails weekly,SkuDetails month, SkuDetails year) {

        String [] weeks = formatWeeklyPrice(weekly);
        weeklyPriceText.setText(weeks[0]);
        weeklyPeriodText.setText( weeks[1]);

        String [] months = formatMonthlyPrice(month);
        monthlyPriceText.setText(months[0]);
        monthlyPeriodText.setText(months[1]);

        String [] years = formatYearlyPrice(year);
        yearlyPriceText.setText(years[0]);
        yearlyPeriodText.setText(years[1]);
    }

    /**
     * Like showMonthlyPrice but shrinks the last five characters. It also updates weeklyPriceBase,
     * but savings labels that were already shown are not recomputed.
     */
    private void showWeeklyPrice(SkuDetails subscription) {
        if (subscription != null) {
            String ori = formatWeeklyPrice(subscription)[0];
            SpannableString ss = new SpannableString(ori);
            ss.setSpan(new AbsoluteSizeSpan(13, true), ori.length() - 5, ori.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            weeklyPriceText.setText(ss);
            weeklyPeriodText.setText(formatWeeklyPrice(subscription)[1]);
        }
    }

    /**
     * formatYearlyPrice returns the free-trial line as element 0, so that line is what
     * yearlyPriceText shows.
     */
    private void showYearlyPrice(SkuDetails subscription) {
        if (subscription != null) {
            String[] ss = formatYearlyPrice(subscription);
            yearlyPriceText.setText(ss[0]);
            yearlyPeriodText.setText(ss[1]);
        }
    }

    /**
     * An empty SKU or a missing billing service is ignored silently.
     */
    private void purchaseSku(String sku) {
        if (TextUtils.isEmpty(sku))
            return;
        if (iapHelper != null)
            iapHelper.buySubscription(this, sku);
    }

    /**
     * Returns the price line and the auto-subscribe line, and sets the monthly savings label.
     * Micros are divided by one million to get currency units. Savings compare one month with four
     * weeks: with defaults, (3.96 - 2.99) / 3.96 * 100 = 24.49, truncated to 24 and shown as
     * 25%OFF.
     */
    private String[] formatMonthlyPrice(SkuDetails skuDetails) {
        String price = "$ 2.99";
        double microPrice = 2.99;
        if (skuDetails != null) {
            price = skuDetails.getPrice();
            microPrice = skuDetails.getPriceAmountMicros() / (1000.0 * 1000);
        }

        int rt = (int) ((weeklyPriceBase * 4 - microPrice) / (weeklyPriceBase * 4) * 100);

        monthlySavingsText.setText(formatDiscount(rt));

        String ps = String.format(Locale.getDefault(), "%s / %s", price, getString(R.string.Month));
        String pps = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.month));
        return new String[]{ps, pps};
    }

    /**
     * Rounds a percentage to the nearest multiple of five: a remainder of 3 or 4 rounds up, 1 or 2
     * rounds down, so 24 gives 25, 61 gives 60 and 22 gives 20. For negative input Java's
     * remainder is negative, so the else branch truncates toward zero; for example, -3 gives 0.
     */
    private String formatDiscount(int value){
        String rt = "" ;
        int off = value % 5;
        if (off == 0) {
            rt = value + "%OFF";
        } else if (off > 2) {
            rt = ((value / 5) + 1) * 5 + "%OFF";
        } else {
            rt = ((value / 5)) * 5 + "%OFF";
        }
        return rt;
    }

    /**
     * Besides formatting, stores the weekly price in weeklyPriceBase, resetting it to 0.99 when no
     * details are given.
     */
    private String[] formatWeeklyPrice(SkuDetails skuDetails) {
        String price = "$ 0.99";
        if (skuDetails == null) {
            weeklyPriceBase =  0.99;
        } else {
            price = skuDetails.getPrice();
            weeklyPriceBase = skuDetails.getPriceAmountMicros() / (1000.0 * 1000);
        }

        String ps = String.format(Locale.getDefault(), "%s / %s", price, getString(R.string.Week));
        String pps = String.format(Locale.getDefault(), getString(R.string.AutoSub), getString(R.string.week));
        return new String[]{ps, pps};
    }

    /**
     * Savings compare the yearly price with 26 weekly payments: with defaults, (25.74 - 9.99) /
     * 25.74 * 100 = 61.19, truncated to 61 and shown as 60%OFF. Unlike the other formatters,
     * element 0 is the free-trial line and element 1 the price line, whose period text is fixed as
     * 6 Months.
     */
    private String[] formatYearlyPrice(SkuDetails skuDetails) {
        String price = "$ 9.99";
        double microPrice = 9.99;
        if (skuDetails != null) {
            price = skuDetails.getPrice();
            microPrice = skuDetails.getPriceAmountMicros() / (1000.0 * 1000);
        }

        int rt = (int)((weeklyPriceBase * 26 - microPrice) / (weeklyPriceBase * 26) * 100);

        yearlySavingsText.setText(formatDiscount(rt));

        String pps = String.format(Locale.getDefault(), getString(R.string.FreeTrial), "3");
        String ps = String.format(Locale.getDefault(), "%s/%s, auto subscribe half %s", price, "6 Months", getString(R.string.year));
        return new String[]{pps, ps};
    }

    /**
     * Every exit passes through here, including the close that follows a completed purchase.
     */
    @Override
    public void finish() {
        if (dismissOnExit) {
            AppConfig.getInstance().setPremiumPending(true);
        }
        super.finish();
    }

    @Override
    protected void initView() {
        monthlyPriceText = findViewById(R.id.forever_price);
        monthlyPeriodText = findViewById(R.id.forever_upsale);
        yearlyPriceText = findViewById(R.id.yeray_price);
        yearlyPeriodText = findViewById(R.id.yeray_upsale);
        weeklyPriceText = findViewById(R.id.mothly_price);
        weeklyPeriodText = findViewById(R.id.mothly_upsale);
        monthlySavingsText = findViewById(R.id.forever_tip);
        yearlySavingsText = findViewById(R.id.yeray_tip);
        yearlyStrikePriceText = findViewById(R.id.yearlyStrikePrice);

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.continue_btn).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.terms).setOnClickListener(this);
        findViewById(R.id.license).setOnClickListener(this);
        findViewById(R.id.btn_yearly).setOnClickListener(this);
        findViewById(R.id.btn_forever).setOnClickListener(this);
        findViewById(R.id.btn_mothly).setOnClickListener(this);
        // The billing service is shared through AppConfig; this activity installs its own listener
        // here and clears it in onDestroy.
        this.iapHelper = AppConfig.getInstance().getBillingClient();
        this.iapHelper.setOnIapListener(iapListener);
        //加上标前价格
        yearlyStrikePriceText.setText(String.format(getString(R.string.yearly_strike),"$ 9.99"));
        showAllPrices(null,null,null);
        // The three detail queries start from a worker thread. Each callback posts its result to
        // the main thread, and an empty or null list leaves that plan's default price in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> subscriptions = new ArrayList<>();
                subscriptions.add("com.evvelix.always.color.one.week.new");
                iapHelper.querySubDetails(subscriptions, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            final SkuDetails skuDetails = skuDetailsList.get(0);
                            runOnUiThread(() -> showWeeklyPrice(skuDetails));
                        }
                    }
                });

                List<String> subscriptions_month = new ArrayList<>();
                subscriptions_month.add("com.evvelix.always.color.one.month.new");
                iapHelper.querySubDetails(subscriptions_month, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            final SkuDetails skuDetails = skuDetailsList.get(0);
                            runOnUiThread(() -> showMonthlyPrice(skuDetails));
                        }
                    }
                });

                List<String> subscriptions_year = new ArrayList<>();
                subscriptions_year.add("com.evvelix.always.color.one.year.new");
                iapHelper.querySubDetails(subscriptions_year, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            final SkuDetails skuDetails = skuDetailsList.get(0);
                            runOnUiThread(() -> {
                              showYearlyPrice(skuDetails);
                                // Once the real yearly price is known, it also replaces the
                                // default in the strike-through label.
                                if (skuDetails!=null){
                                    yearlyStrikePriceText.setText(String.format(getString(R.string.yearly_strike),skuDetails.getPrice()));
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn: {
                finish();
                break;
            }
            // Continue only runs the VIP check and clears dismissOnExit; it neither purchases nor
            // closes the screen.
            case R.id.continue_btn: {
                AppConfig.getInstance().checkVip();
                dismissOnExit = false;
                break;
            }
            case R.id.privacy: {
                IntentUtils.openUrl(this, getString(R.string.privacy_policy_link));
                break;
            }
            case R.id.terms: {
                IntentUtils.openUrl(this, getString(R.string.terms_of_use_link));
                break;
            }
            case R.id.license: {
                IntentUtils.openUrl(this, getString(R.string.license_link));
                break;
            }
            // Each purchase button clears dismissOnExit, so closing the screen afterwards does not
            // set premium pending, whether or not the purchase completes.
            case R.id.btn_yearly: {
                purchaseSku("com.evvelix.always.color.one.year.new");
                dismissOnExit = false;
                break;
            }
            // btn_forever buys the monthly SKU and btn_mothly buys the weekly one.
            case R.id.btn_forever: {
                purchaseSku("com.evvelix.always.color.one.month.new");
                dismissOnExit = false;
                break;
            }
            case R.id.btn_mothly :{
                purchaseSku("com.evvelix.always.color.one.week.new");
                dismissOnExit = false;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Detaches the listener so later billing events do not reach this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iapHelper != null)
            iapHelper.setOnIapListener(null);
    }
}
