/*
 * Adds subscription state to analytics payloads and sends them through LogReporter. logEvent and
 * logEventTo wrap the caller's info under "info" next to "event_type". logInfo instead nests the
 * state under an "info" key inside the caller's object and sends that object itself. JSON errors
 * are printed, and the object built so far is still sent.
 */
package com.evvelix.always.color.util;

import com.evvelix.always.color.AppConfig;
import com.github.mivetra.LogReporter;
import com.github.mivetra.LogLevel;

import org.json.JSONObject;

public class EventReporter {
    public static void logEventTo(LogLevel level, String event, JSONObject info) {
        JSONObject newLog = new JSONObject();
        try {
            // Writes into the caller's object, so the caller's info gains is_vip and is_remove_ad,
            // plus purchase_info for VIP users.
            info.put("is_vip", AppConfig.getInstance().getVip());
            info.put("is_remove_ad", AppConfig.getInstance().getRemoveAds());

            // Only VIP users get purchase_info, which holds the cached subscription SKU.
            if (AppConfig.getInstance().getVip()) {
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("subscriptionProductId", AppConfig.getInstance().getCachedSubscriptionSku());
                info.put("purchase_info", purchaseInfo);
            }

            newLog.put("event_type", event);
            newLog.put("info", info);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogReporter.sendTo(level, newLog);
    }

    public static void logInfo(JSONObject info) {
        JSONObject newLog = new JSONObject();
        try {
            newLog.put("is_vip", AppConfig.getInstance().getVip());
            newLog.put("is_remove_ad", AppConfig.getInstance().getRemoveAds());

            if (AppConfig.getInstance().getVip()) {
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("subscriptionProductId", AppConfig.getInstance().getCachedSubscriptionSku());
                newLog.put("purchase_info", purchaseInfo);
            }
            // For info {"a":1} and a non-VIP user, the sent object becomes
            // {"a":1,"info":{"is_vip":false,"is_remove_ad":...}}; the caller's object itself is
            // modified.
            info.put("info", newLog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogReporter.send(info);
    }

    public static void logEvent(String event, JSONObject info) {
        JSONObject newLog = new JSONObject();
        try {
            info.put("is_vip", AppConfig.getInstance().getVip());
            info.put("is_remove_ad", AppConfig.getInstance().getRemoveAds());

            if (AppConfig.getInstance().getVip()) {
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("subscriptionProductId", AppConfig.getInstance().getCachedSubscriptionSku());
                info.put("purchase_info", purchaseInfo);
            }

            newLog.put("event_type", event);
            newLog.put("info", info);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same payload as logEventTo, sent without a log level.
        LogReporter.send(newLog);
    }
}
