/*
 * Turns each app event into one log line tagged AnalyticsEvents, of the form "event: value",
 * through the private log helper. No state is kept, so the methods may be called in any order.
 */
package com.evvelix.always.color.util;

import android.content.Context;

import com.evvelix.color.common.util.LogUtil;

/**
 * The app's analytics events. No analytics package is present, so each event is written to the
 * log as a plain line.
 */
public class AnalyticsEvents {

    public static void initTracking(Context context) {
        // The value is the package name of the given context, which must not be null.
        log("init", context.getPackageName());
    }

    public static void logRegistration() {
        log("registration", "");
    }

    public static void logLevelAchieved(String level) {
        log("level_achieved", level);
    }

    public static void logAdClick(String adType) {
        log("ad_click", adType);
    }

    public static void logContentView(String content) {
        log("content_view", content);
    }

    public static void logSearch(String query) {
        log("search", query);
    }

    public static void logAddToCart(String item) {
        log("add_to_cart", item);
    }

    public static void logInAppPurchase(String productId, String currency, double price, String orderId) {
        // Product id, price and currency are joined with single spaces, and the double prints as
        // Java writes it, e.g. "coins 1.99 USD", or "coins 2.0 USD" for a price of 2.
        log("in_app_purchase", productId + " " + price + " " + currency);
    }

    public static void logSubscriptionPurchase(String productId, String currency, double price, String orderId) {
        log("subscription_purchase", productId + " " + price + " " + currency);
    }

    private static void log(String event, String value) {
        LogUtil.infoTagged("AnalyticsEvents", event + ": " + value);
    }
}
