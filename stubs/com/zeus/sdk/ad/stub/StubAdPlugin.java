/*
 * Stand-in for a channel's ad network, which can't be had here. Each ad is a solid placeholder
 * view with a word on it; one ad of each type is loaded after init until it is shown, and the next
 * one when it closes. A tap or closeAd closes it.
 */
package com.zeus.sdk.ad.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAdPlugin;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class StubAdPlugin implements IAdPlugin {
    private static final int[] COLORS = {Color.BLUE, Color.rgb(0, 110, 0), Color.MAGENTA, Color.BLACK, Color.rgb(150, 60, 0)};
    private final Set<AdType> loaded = EnumSet.noneOf(AdType.class);
    private final Map<AdType, View> shown = new EnumMap<>(AdType.class);
    private Activity splashActivity;
    private Class<Activity> mainActivityClass;

    @Override
    public void init(Activity activity) {
        loaded.addAll(EnumSet.range(AdType.SPLASH, AdType.BANNER));
    }

    private boolean show(AdType type, ViewGroup parent, FrameLayout.LayoutParams params) {
        if (!loaded.remove(type)) {
            return false;
        }
        final TextView view = new TextView(parent.getContext());
        view.setText(type.name() + " AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(COLORS[type.ordinal()]);
        view.setOnClickListener(v -> {
            report(type, AdCallbackType.CLICK_AD);
            close(type);
        });
        parent.addView(view, params);
        shown.put(type, view);
        report(type, AdCallbackType.SHOW_AD);
        return true;
    }

    private boolean showOver(Activity activity, AdType type, FrameLayout.LayoutParams params) {
        return show(type, activity.findViewById(android.R.id.content), params);
    }

    private static FrameLayout.LayoutParams fullScreen() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void close(AdType type) {
        View view = shown.remove(type);
        if (view == null) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
        loaded.add(type);
        report(type, AdCallbackType.CLOSE_AD);
        if (type == AdType.SPLASH) {
            splashActivity.startActivity(new Intent(splashActivity, mainActivityClass));
            splashActivity.finish();
        }
    }

    private static void report(AdType type, AdCallbackType callbackType) {
        ChannelCallbackHelper.getInstance().onCallback(type, callbackType);
    }

    @Override
    public void showSplash(Activity activity, Class<Activity> actClass, ViewGroup container, int adLoadTimeout,
                           ISplashAdListener listener) {
        splashActivity = activity;
        mainActivityClass = actClass;
        if (!show(AdType.SPLASH, container, fullScreen()) && listener != null) {
            listener.onAdFailed("no splash ad loaded");
        }
    }

    @Override
    public void showNative(Activity activity, String scene, boolean isPreload, int x, int y, int width, int height,
                           INativeAdListener listener) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        if (!showOver(activity, AdType.NATIVE, params) && listener != null) {
            listener.onAdError(2001, "no native ad loaded");
        }
    }

    @Override
    public void showNativeWithListener(Activity activity, ViewGroup container, String scene, INativeAdListener listener) {
        if (!show(AdType.NATIVE, container, fullScreen()) && listener != null) {
            listener.onAdError(2001, "no native ad loaded");
        }
    }

    @Override
    public boolean hasNative() {
        return loaded.contains(AdType.NATIVE);
    }

    @Override
    public void reportNativeShow(View target) {
        report(AdType.NATIVE, AdCallbackType.SHOW_AD);
    }

    @Override
    public void reportNativeClick(View target) {
        report(AdType.NATIVE, AdCallbackType.CLICK_AD);
    }

    @Override
    public void hideNativeAd() {
        close(AdType.NATIVE);
    }

    @Override
    public boolean hasVideo() {
        return loaded.contains(AdType.VIDEO);
    }

    @Override
    public void showVideo(Activity activity, String scene, boolean isPreload) {
        showOver(activity, AdType.VIDEO, fullScreen());
    }

    @Override
    public boolean hasInterstitial() {
        return loaded.contains(AdType.INTERSTITIAL);
    }

    @Override
    public void showInterstitial(Activity activity, String scene, boolean isAward) {
        showOver(activity, AdType.INTERSTITIAL, fullScreen());
    }

    @Override
    public void showBanner(Activity activity, int gravity, String scene) {
        showOver(activity, AdType.BANNER, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150, gravity));
    }

    @Override
    public void closeAd(AdType type) {
        for (AdType each : type == null ? EnumSet.range(AdType.SPLASH, AdType.BANNER) : EnumSet.of(type)) {
            close(each);
        }
    }

    @Override
    public void destroy() {
        closeAd(null);
        loaded.clear();
    }
}
