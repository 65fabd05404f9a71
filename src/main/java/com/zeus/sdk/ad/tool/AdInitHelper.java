/*
 * Hands the activity stored in AresAdSdk to the plugin's init. Without a plugin it does nothing,
 * and it may be called again.
 */
package com.zeus.sdk.ad.tool;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.plugin.IAdPlugin;

public class AdInitHelper {
    public static void init() {
        IAdPlugin plugin = PluginTools.getAdPlugin();
        if (plugin != null) {
            // Passes null if AresAdSdk.init has not run, although getAdPlugin reaching here
            // already needs that activity.
            plugin.init(AresAdSdk.getInstance().getActivity());
        }
    }
}
