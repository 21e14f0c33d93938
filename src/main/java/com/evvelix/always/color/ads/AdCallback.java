/*
 * Reports whether a native ad load succeeded or failed.
 */
package com.evvelix.always.color.ads;

public interface AdCallback {
    void onAdLoaded();
    void onAdFailed();
}
