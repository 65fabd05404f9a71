package com.zeus.sdk.ad.manager.config;

/**
 * Ready once the delayed init task has run reset(); isReady(false) does not wait for it.
 */
public class AdStateHolder {
    private volatile boolean ready;

    public void reset() {
        ready = true;
    }

    public boolean isReady() {
        return isReady(true);
    }

    public boolean isReady(boolean waitForReset) {
        return ready || !waitForReset;
    }
}
