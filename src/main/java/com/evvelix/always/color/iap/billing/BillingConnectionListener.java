/*
 * Connection callback that BillingHelper.init passes to startConnection; it only logs setup
 * success, setup failure with its debug message, or disconnection, and keeps no state, so
 * readiness is always read from the client through isReady.
 */
package com.evvelix.always.color.iap.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingConnectionListener implements BillingClientStateListener {

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            Log.d("BillingHelper", "onBillingSetupFinished: success");
        } else {
            Log.w("BillingHelper", "onBillingSetupFinished code: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here, so BillingHelper methods that check isReady return early until
        // init is called again.
        Log.e("BillingHelper", "onBillingServiceDisconnected: please retry in future");
    }
}
