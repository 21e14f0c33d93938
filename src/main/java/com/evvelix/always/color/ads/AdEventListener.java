package com.evvelix.always.color.ads;

/**
 * Every event defaults to doing nothing.
 */
public abstract class AdEventListener {
    public void onLoaded() {

    }

    public void onShowFailed() {

    }

    public void onRewarded() {

    }

    public void onClicked() {

    }

    public void onAdClosed() {

    }

}
