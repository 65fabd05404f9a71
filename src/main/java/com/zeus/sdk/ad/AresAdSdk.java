/*
 * A singleton that holds the activity given to init. PluginTools takes its context from that
 * activity, so init must run first.
 */
package com.zeus.sdk.ad;

import android.app.Activity;

public class AresAdSdk {
    private static final AresAdSdk INSTANCE = new AresAdSdk();
    private Activity activity;

    public static AresAdSdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null until init has run.
     */
    public Activity getActivity() {
        return activity;
    }
}
