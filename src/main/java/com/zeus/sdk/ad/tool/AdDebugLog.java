/*
 * Writes debug and error messages under the fixed tag AresAdDebug.
 */
package com.zeus.sdk.ad.tool;

import android.util.Log;

public class AdDebugLog {
    private static final String TAG = "AresAdDebug";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
