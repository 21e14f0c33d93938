/*
 * Billing operations the app calls: connect once with init, then query product details, launch
 * in-app or subscription flows, and check owned purchases. Purchase results come back through the
 * IapListener set here.
 */
package com.evvelix.always.color.iap.billing;

import android.app.Activity;

import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evvelix.always.color.iap.IapListener;

import java.util.List;

public interface BillingService {
    void init();
    void buy(Activity activity, String productId);
    boolean isSubscribed(List<String> productIds);
    void queryInAppDetails(List<String> skuList, SkuDetailsResponseListener listener);
    void buySubscription(Activity activity, String productId);
    String getActiveSubscriptionSku();
    void querySubDetails(List<String> skuList, SkuDetailsResponseListener listener);
    boolean isReady();
    void setOnIapListener(IapListener listener);
}
