/*
 * Opens the editor for the panel's item once the interstitial shown by onFirstActionClick closes.
 */
package com.evvelix.always.color.fragment;

import com.evvelix.always.color.ads.AdEventListener;

class OpenAfterFirstAd extends AdEventListener {
    final ArtPanelCallback panel;

    OpenAfterFirstAd(ArtPanelCallback panel) {
        this.panel = panel;
    }

    @Override
    public void onAdClosed() {
        panel.fragment.openEditor(panel.info);
    }
}
