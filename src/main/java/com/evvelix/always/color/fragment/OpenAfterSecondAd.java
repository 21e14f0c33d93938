/*
 * Opens the editor for the panel's item once the interstitial shown by onAltCancelClick is closed.
 */
package com.evvelix.always.color.fragment;

import com.evvelix.always.color.ads.AdEventListener;

class OpenAfterSecondAd extends AdEventListener {
    final ArtPanelCallback panel;

    OpenAfterSecondAd(ArtPanelCallback panel) {
        this.panel = panel;
    }

    @Override
    public void onAdClosed() {
        panel.fragment.openEditor(panel.info);
    }
}
