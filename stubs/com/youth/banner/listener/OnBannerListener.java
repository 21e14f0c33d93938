/*
 * Stand-in for com.youth.banner.listener.OnBannerListener of the youth Banner 1.x library, which
 * is not served. Only the member the app calls.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
