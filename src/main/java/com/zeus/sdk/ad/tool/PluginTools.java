/*
 * Every method goes through context(), the application context of the activity given to
 * AresAdSdk.init, so each one throws a NullPointerException before that init. Meta-data is read
 * again on every call, so edits to it show at once. Prefs live in the private file ares_ad. The
 * plugin is created once by reflection and cached in a static field for the rest of the process.
 */
package com.zeus.sdk.ad.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.plugin.IAdPlugin;

/**
 * The app's settings from its manifest meta-data, prefs, network state, main-thread posting and
 * the channel's ad plugin (the ARES_AD_PLUGIN class).
 */
public class PluginTools {
    private static final String PREFS = "ares_ad";
    private static IAdPlugin adPlugin;

    private static Context context() {
        return AresAdSdk.getInstance().getActivity().getApplicationContext();
    }

    /**
     * Any stored type is turned into text. For example, a manifest value of true stored as a
     * Boolean gives "true". A missing meta-data bundle, key or package gives null.
     */
    private static String meta(String key) {
        try {
            Context ctx = context();
            Bundle data = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAresAppKey() {
        return meta("ARES_APP_KEY");
    }

    public static String getChannel() {
        return meta("ARES_CHANNEL");
    }

    /**
     * Plain concatenation of strings: the server value and the path must agree on the slash
     * between them.
     */
    public static String fixUrl(String path) {
        return meta("ARES_SERVER") + path;
    }

    /**
     * True when either the app key or the channel is missing or empty. AdManagerTest expects no
     * config to load in that case.
     */
    public static boolean isNeedPackage() {
        return TextUtils.isEmpty(getAresAppKey()) || TextUtils.isEmpty(getChannel());
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing key gives
     * false.
     */
    public static boolean invokeInterstitial() {
        return Boolean.parseBoolean(meta("ARES_INVOKE_INTERSTITIAL"));
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or one that is not
        // connected.
        return info != null && info.isConnected();
    }

    public static String getFromPref(String key) {
        // Null for a key that has never been saved.
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveToPref(String key, String value) {
        // apply() updates the in-memory prefs at once and writes to disk later, so an immediate
        // getFromPref already sees the value.
        context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void post(Runnable runnable) {
        post(runnable, 0);
    }

    public static void post(Runnable runnable, long delayMillis) {
        AresSDK.getInstance().runOnMainThread(runnable, delayMillis);
    }

    /**
     * Synchronized so that two threads cannot each build a plugin. Meta-data is read only while no
     * plugin is cached. A failed creation is logged and leaves null, so the next call tries again
     * and logs again. Once a plugin exists it is never replaced, and later changes to
     * ARES_AD_PLUGIN are ignored. The name must be a fully qualified class with an accessible
     * no-argument constructor.
     */
    public static synchronized IAdPlugin getAdPlugin() {
        String name = adPlugin == null ? meta("ARES_AD_PLUGIN") : null;
        if (!TextUtils.isEmpty(name)) {
            try {
                adPlugin = (IAdPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                AdDebugLog.error("can't create ad plugin " + name + ": " + e);
            }
        }
        return adPlugin;
    }
}
