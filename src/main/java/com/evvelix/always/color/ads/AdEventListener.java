package com.evvelix.always.color.ads;

/**
 * Only onComplete is required; the other events default to doing nothing.
 */
public abstract class AdEventListener {
    public abstract void onComplete();

    public void onError() {

    }

    public void onReward() {

    }

    public void onOpen() {

    }

    public void onClose() {

    }

}
