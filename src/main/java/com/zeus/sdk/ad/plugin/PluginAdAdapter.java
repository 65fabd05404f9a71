/*
 * Every method looks up the plugin again through PluginTools.getAdPlugin. A plugin that could not
 * be created at first is therefore tried again on later calls, while one that exists is reused.
 * With no plugin, each call logs an error; the void methods then do nothing and the has* methods
 * return false. Arguments reach the plugin unchanged, so placing views, timing out and reporting
 * callbacks are all left to the plugin.
 */
package com.zeus.sdk.ad.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.PluginTools;

/**
 * Forwards each call to the channel's ad plugin; with no plugin it logs and has* return false.
 */
public class PluginAdAdapter {

    /**
     * Logs once per call while no plugin exists, so a run of calls without a plugin logs the error
     * for each one.
     */
    private IAdPlugin plugin() {
        IAdPlugin plugin = PluginTools.getAdPlugin();
        if (plugin == null) {
            AdDebugLog.error("No ad plugin: set ARES_AD_PLUGIN in the manifest.");
        }
        return plugin;
    }

    /**
     * actClass and adLoadTimeout pass through untouched; the plugin alone decides how to use them.
     */
    public void showSplash(Activity activity, Class<Activity> actClass, ViewGroup container, int adLoadTimeout,
                           ISplashAdListener listener) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.showSplash(activity, actClass, container, adLoadTimeout, listener);
        }
    }

    /**
     * The position and size pass through as given; this class does not check them against the
     * screen.
     */
    public void showNative(Activity activity, String scene, boolean isPreload, int x, int y, int width, int height,
                           INativeAdListener listener) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.showNative(activity, scene, isPreload, x, y, width, height, listener);
        }
    }

    public void showNativeWithListener(Activity activity, ViewGroup container, String scene,
                                       INativeAdListener listener) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.showNativeWithListener(activity, container, scene, listener);
        }
    }

    /**
     * Returns false both when there is no plugin and when the plugin reports no native ad. Only
     * the log tells the two cases apart.
     */
    public boolean hasNative() {
        IAdPlugin plugin = plugin();
        return plugin != null && plugin.hasNative();
    }

    public void reportNativeShow(View target) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.reportNativeShow(target);
        }
    }

    public void reportNativeClick(View target) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.reportNativeClick(target);
        }
    }

    public void hideNativeAd() {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.hideNativeAd();
        }
    }

    public boolean hasVideo() {
        IAdPlugin plugin = plugin();
        return plugin != null && plugin.hasVideo();
    }

    /**
     * Shorthand for a call with isPreload set to false.
     */
    public void showVideo(Activity activity, String scene) {
        showVideo(activity, scene, false);
    }

    public void showVideo(Activity activity, String scene, boolean isPreload) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.showVideo(activity, scene, isPreload);
        }
    }

    public boolean hasInterstitial() {
        IAdPlugin plugin = plugin();
        return plugin != null && plugin.hasInterstitial();
    }

    /**
     * Shorthand for a call with isAward set to false.
     */
    public void showInterstitial(Activity activity, String scene) {
        showInterstitial(activity, scene, false);
    }

    public void showInterstitial(Activity activity, String scene, boolean isAward) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.showInterstitial(activity, scene, isAward);
        }
    }

    public void showBanner(Activity activity, int gravity, String scene) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.showBanner(activity, gravity, scene);
        }
    }

    /**
     * The type passes through as given, including null, which IAdPlugin documents as every type.
     */
    public void closeAd(AdType type) {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.closeAd(type);
        }
    }

    /**
     * The plugin instance stays cached in PluginTools, so calls after destroy still reach the same
     * object.
     */
    public void destroy() {
        IAdPlugin plugin = plugin();
        if (plugin != null) {
            plugin.destroy();
        }
    }
}
