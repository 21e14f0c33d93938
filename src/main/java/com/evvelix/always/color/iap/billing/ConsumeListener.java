/*
 * Default consume callback that BillingHelper.consumePurchase uses when no other listener is set;
 * it only logs the response code and the purchase token.
 */
package com.evvelix.always.color.iap.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeListener implements ConsumeResponseListener {
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        billingResult.getResponseCode();
        Log.d("BillingHelper", "onConsumeResponse: " + billingResult.getResponseCode() + " msg: " + purchaseToken);
    }
}
