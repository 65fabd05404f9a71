/*
 * A single shared instance owns a Handler bound to the main Looper. HttpRequester and PluginTools
 * send their callbacks and delayed tasks to the main thread through it.
 */
package com.zeus.sdk;

import android.os.Handler;
import android.os.Looper;

public class AresSDK {
    private static final AresSDK INSTANCE = new AresSDK();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AresSDK getInstance() {
        return INSTANCE;
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        // A delay of 0 still queues the runnable, so it runs on a later pass of the main loop and
        // never inside this call.
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
