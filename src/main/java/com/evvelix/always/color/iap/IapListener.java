/*
 * Callbacks through which billing code reports completed purchases and unlocks.
 */
package com.evvelix.always.color.iap;

public interface IapListener {
    void onPurchase(String productId, double price, String currency, String orderId);
    void onUnlock();
}
