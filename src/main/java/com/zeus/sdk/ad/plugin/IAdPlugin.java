package com.zeus.sdk.ad.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;

/**
 * A channel's ad plugin: the class that the app's ARES_AD_PLUGIN meta-data names. It reports each
 * callback to {@link ChannelCallbackHelper}.
 */
public interface IAdPlugin {
    void init(Activity activity);

    void showSplash(Activity activity, Class<Activity> actClass, ViewGroup container, int adLoadTimeout,
                    ISplashAdListener listener);

    void showNative(Activity activity, String scene, boolean isPreload, int x, int y, int width, int height,
                    INativeAdListener listener);

    void showNativeWithListener(Activity activity, ViewGroup container, String scene, INativeAdListener listener);

    boolean hasNative();

    void reportNativeShow(View target);

    void reportNativeClick(View target);

    void hideNativeAd();

    boolean hasVideo();

    void showVideo(Activity activity, String scene, boolean isPreload);

    boolean hasInterstitial();

    void showInterstitial(Activity activity, String scene, boolean isAward);

    void showBanner(Activity activity, int gravity, String scene);

    /**
     * @param type the type to close, or null for every type
     */
    void closeAd(AdType type);

    void destroy();
}
