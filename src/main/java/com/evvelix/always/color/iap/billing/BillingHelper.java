/*
 * Wraps one Play Billing client: the constructor builds it with a purchase-update callback, init
 * connects it, and the other methods check isReady and return early, false, null or an empty
 * string while disconnected. Finished purchases arrive in the constructor's callback, which sorts
 * them by product id into consumed unlocks, acknowledged ad removal, acknowledged subscriptions
 * and other items. It also updates AppConfig flags and reports each purchase to analytics after an
 * asynchronous price lookup. The IapListener from setOnIapListener is notified from those paths.
 */
package com.evvelix.always.color.iap.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.iap.IapListener;
import com.evvelix.always.color.util.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

public final class BillingHelper implements BillingService {

    private BillingClient billingClient;
    /**
     * Optional custom callbacks; while null, acknowledgePurchase and consumePurchase use the
     * default logging listeners below.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private ConsumeResponseListener consumeListener;
    private AcknowledgePurchaseResponseListener defaultAcknowledgeListener = new AcknowledgeListener();
    private ConsumeResponseListener defaultConsumeListener = new ConsumeListener();
    /**
     * Each use copies this into a local before the null check, so the value checked is the same
     * one called.
     */
    protected IapListener iapListener;
    private BillingClientStateListener connectionListener = new BillingConnectionListener();

    /**
     * Builds the client but does not connect it; init must run before other methods do more than
     * return early.
     */
    public BillingHelper(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // A null purchase list or any non-OK code skips all handling; every such case
                // except a user cancel is logged.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Pending purchases are skipped, so nothing is granted, consumed or
                        // acknowledged until the state is PURCHASED.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        // Only the first SKU decides the branch, and product ids are matched
                        // case-insensitively.
                        String productId = purchase.getSkus().get(0);
                        String orderId = purchase.getOrderId();
                        // The unlock product is consumed rather than acknowledged, so it can be
                        // bought again; consuming also settles the purchase with Play.
                        if("com.evvelix.always.color.unlockpictures".equalsIgnoreCase(productId)) {
                            reportInAppPurchase(productId, orderId);
                            IapListener listener = iapListener;
                            if (listener != null) {
                                listener.onUnlock();
                            }
                            consumePurchase(purchase);
                        } else if("com.evvelix.always.color.removeads".equalsIgnoreCase(productId)) {
                            // Ad removal is permanent: the flag is set first, and the listener
                            // gets zero price and empty currency and order id, while the real
                            // values go only to analytics.
                            AppConfig.getInstance().setRemoveAds(true);
                            reportInAppPurchase(productId, orderId);
                            IapListener listener = iapListener;
                            if (listener != null) {
                                listener.onPurchase(productId, 0.0D, "", "");
                            }
                            acknowledgePurchase(purchase);
                        } else if("com.evvelix.always.color.one.week.new".equalsIgnoreCase(productId) ||
                                "com.evvelix.always.color.one.month.new".equalsIgnoreCase(productId) ||
                                "com.evvelix.always.color.one.year.new".equalsIgnoreCase(productId)) {
                            // Subscriptions set VIP at once; the listener hears of them only
                            // later, in reportSubscriptionPurchase, after their price lookup
                            // succeeds.
                            acknowledgePurchase(purchase);
                            AppConfig.getInstance().setVip(true);
                            reportSubscriptionPurchase(productId, orderId);
                        } else {
                            // Any other product is reported and acknowledged but grants nothing
                            // here.
                            reportInAppPurchase(productId, orderId);
                            acknowledgePurchase(purchase);
                        }
                    }
                } else if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.d("BillingHelper", "onPurchasesUpdated TransactionDetails is null");
                }
            }
        });
        // The billing library requires this before build; pending purchases then reach the
        // callback above and are filtered by state.
        builder.enablePendingPurchases();
        billingClient = builder.build();
    }

    /**
     * Looks up the product's price asynchronously and logs it with the order id; if the client is
     * disconnected or no details come back, nothing is logged.
     */
    private void reportInAppPurchase(String productId, String orderId) {
        if (isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            queryInAppDetails(skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        String currency = skuDetails.getPriceCurrencyCode();
                        // Prices come in micros, millionths of a currency unit: 1990000 micros
                        // gives 1.99.
                        double price = (double) skuDetails.getPriceAmountMicros() / 1000000D;
                        AnalyticsEvents.logInAppPurchase(productId, currency, price, orderId);
                    }
                }
            });
        }
    }

    /**
     * Like reportInAppPurchase but queries subscription details and also passes the looked-up
     * price and currency to the listener.
     */
    private void reportSubscriptionPurchase(String productId, String orderId) {
        if (isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            querySubDetails(skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        String currency = skuDetails.getPriceCurrencyCode();
                        double price = (double) skuDetails.getPriceAmountMicros() / 1000000D;
                        AnalyticsEvents.logSubscriptionPurchase(productId, currency, price, orderId);
                        IapListener listener = iapListener;
                        if (listener != null) {
                            listener.onPurchase(productId, price, currency, orderId);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void init() {
        // Asynchronous; isReady stays false until setup finishes, so calls made right after init
        // return early.
        billingClient.startConnection(connectionListener);
    }

    /**
     * Runs in two steps: it fetches the in-app SkuDetails, then launches the flow from that
     * callback. An id the store does not know yields an empty list and no flow. The launch code is
     * discarded, and the outcome arrives in the constructor's purchase callback.
     */
    @Override
    public void buy(final Activity activity, final String productId) {
        if(!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        queryInAppDetails(skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if(skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(skuDetails);
                    BillingFlowParams flowParams = builder.build();
                    billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                }
            }
        });
    }

    /**
     * Returns true if any owned subscription, then any owned in-app item, is PURCHASED and has a
     * first SKU exactly in productIds. This check is case-sensitive, unlike the purchase callback.
     * A null or failed query only skips that type. Example: if productIds holds the yearly
     * subscription id and that subscription is owned, it returns true before in-app items are
     * read.
     */
    @Override
    public boolean isSubscribed(List<String> productIds) {
        if(!isReady()) {
            Log.e("BillingHelper", "isSubscribed: Billing client is disconnected");
            return false;
        }

        Purchase.PurchasesResult result = queryPurchases(BillingClient.SkuType.SUBS);
        if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            result.getBillingResult();
            List<Purchase> purchaseList = result.getPurchasesList();
            if (purchaseList != null) {
                for (Purchase item : purchaseList) {
                    if (item != null && item.getPurchaseState() == Purchase.PurchaseState.PURCHASED && productIds.contains(item.getSkus().get(0))) {
                        return true;
                    }
                }
            }
        }

        result = queryPurchases(BillingClient.SkuType.INAPP);
        if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            result.getBillingResult();
            List<Purchase> purchaseList = result.getPurchasesList();
            if (purchaseList != null) {
                for (Purchase item : purchaseList) {
                    if (item != null && item.getPurchaseState() == Purchase.PurchaseState.PURCHASED && productIds.contains(item.getSkus().get(0))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When disconnected the listener is never called, so callers must not wait on it.
     */
    @Override
    public void queryInAppDetails(List<String> skuList, SkuDetailsResponseListener listener) {
        if(!isReady()) {
            Log.e("BillingHelper", "queryInAppDetails: Billing client is disconnected");
            return;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * Same two-step flow as buy, but the details are queried as a subscription, which a
     * subscription id needs in order to be found.
     */
    @Override
    public void buySubscription(final Activity activity, final String productId) {
        if(!isReady()) {
            Log.e("BillingHelper", "buy: Billing client is disconnected");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        querySubDetails(skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if(skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(skuDetails);
                    BillingFlowParams flowParams = builder.build();
                    billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                }
            }
        });
    }

    /**
     * Returns the first PURCHASED subscription whose first SKU is one of the three subscription
     * ids the purchase callback handles. Otherwise it returns an empty string, including when the
     * client is disconnected.
     */
    @Override
    public String getActiveSubscriptionSku() {
        if(isReady()) {
            List<String> subscriptionIds = new ArrayList<>();
            subscriptionIds.add("com.evvelix.always.color.one.week.new");
            subscriptionIds.add("com.evvelix.always.color.one.month.new");
            subscriptionIds.add("com.evvelix.always.color.one.year.new");
            Purchase.PurchasesResult result = queryPurchases(BillingClient.SkuType.SUBS);
            if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                result.getBillingResult();
                List<Purchase> purchaseList = result.getPurchasesList();
                if (purchaseList != null) {
                    for (Purchase item : purchaseList) {
                        if (item != null && item.getPurchaseState() == Purchase.PurchaseState.PURCHASED && subscriptionIds.contains(item.getSkus().get(0))) {
                            return item.getSkus().get(0);
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Subscription counterpart of queryInAppDetails, with the same silent return when
     * disconnected.
     */
    @Override
    public void querySubDetails(List<String> subList, SkuDetailsResponseListener listener) {
        if(!isReady()) {
            Log.e("BillingHelper", "querySubDetails: Billing client is disconnected");
            return;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(subList);
        params.setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    @Override
    public boolean isReady() {
        // False before init has connected and after the service disconnects.
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Consumes by token without checking state; the only caller here passes PURCHASED purchases.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = builder.build();
        billingClient.consumeAsync(consumeParams, consumeListener != null ? consumeListener : defaultConsumeListener);
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Only purchased, unacknowledged purchases are sent, so a repeated update for the same
        // purchase is not acknowledged twice.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams params = builder.build();
                billingClient.acknowledgePurchase(params, acknowledgeListener != null ? acknowledgeListener : defaultAcknowledgeListener);
            }
        }
    }

    /**
     * Reads one type of owned purchase synchronously; it returns null when disconnected, and
     * callers treat that as no purchases.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if(isReady()) {
            return billingClient.queryPurchases(skuType);
        }

        Log.e("BillingHelper", "queryPurchases: Billing client is disconnected");
        return null;
    }

    @Override
    public void setOnIapListener(IapListener listener) {
        // Replaces any earlier listener; null stops notifications, since every call site checks
        // for null.
        iapListener = listener;
    }
}
