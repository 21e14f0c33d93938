/*
 * Default acknowledgement callback that BillingHelper uses when no other listener is set; it only
 * logs the response code and takes no further action.
 */
package com.evvelix.always.color.iap.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.d("BillingHelper", "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
    }
}
