/*
 * Gates and dispatches splash, native, video, interstitial and banner requests to the plugin
 * adapter. Each show method first checks network availability, then asks the config checker
 * whether the type and scene may be shown, and only then posts the adapter call onto the
 * activity's UI thread. This class and the checker share one AdStateHolder, which the checker
 * reads for readiness and init() resets. destroy() clears the adapter, so each posted task that
 * uses it checks it for null again when it runs.
 */
package com.zeus.sdk.ad.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.manager.config.AdConfigChecker;
import com.zeus.sdk.ad.manager.config.AdStateHolder;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.PluginAdAdapter;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.AdInitHelper;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.tools.LogUtils;

public class AdManager {

    private static final String TAG = AdManager.class.getName();

    private AdConfigChecker configChecker;
    /**
     * Set to null by destroy(). Posted tasks read the field when they run, not when they are
     * queued.
     */
    private PluginAdAdapter pluginAdapter;
    /**
     * Shared with configChecker, whose canShow and isConfigured both check its readiness before
     * they consult the config.
     */
    private final AdStateHolder adState;

    public AdManager() {
        pluginAdapter = new PluginAdAdapter();
        adState = new AdStateHolder();
        configChecker = new AdConfigChecker(adState);
    }

    /**
     * 初始化广告管家
     */
    public void init() {
        //延迟1.5秒后再去获取广告相关配置信息
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                // Config loading and the state reset run together after the 1500 ms delay, while
                // AdInitHelper.init() below runs immediately. The reset comes right after
                // loadConfig is called.
                if (configChecker != null) {
                    configChecker.loadConfig();
                }
                if (adState != null) {
                    adState.reset();
                }
            }
        }, 1500);

        AdInitHelper.init();
    }

    /**
     * 销毁广告管理器
     */
    public void destroy() {
        // Only the adapter is released. configChecker stays, so gating still answers, but later
        // show, hide, report and close calls do nothing.
        if (pluginAdapter != null) {
            pluginAdapter.destroy();
        }
        pluginAdapter = null;
    }

    public boolean isAdStateReady() {
        return adState != null && adState.isReady();
    }

    /**
     * Unlike the other show methods, every refusal here is reported to splashAdListener.onAdFailed
     * on the UI thread. activity must be non-null because every path calls runOnUiThread on it.
     */
    public void showSplash(final Activity activity,
                           final Class<Activity> actClass,
                           final ViewGroup splashContainer,
                           final int adLoadTimeout,
                           final ISplashAdListener splashAdListener) {
        //先判断有无网，没网直接回调欢迎界面启动完成
        if (!PluginTools.isNetworkAvailable()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != splashAdListener) {
                        splashAdListener.onAdFailed("Network is unavailable,can't show splash ad.");
                    }
                }
            });
            AdDebugLog.error("Network is unavailable,can't show splash ad.");
            return;
        }
        //判断时候在配置文件或者在配置文件配置概率为0,那么直接回调onAdFailed
        if (!canShow(AdType.SPLASH, "splash")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != splashAdListener) {
                        splashAdListener.onAdFailed("can't show splash ad.");
                    }
                }
            });
            return;
        }
        //不满足上述条件,那么直接走展示广告流程逻辑
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != pluginAdapter) {
                    pluginAdapter.showSplash(activity, actClass, splashContainer, adLoadTimeout, splashAdListener);
                }
            }
        });
    }

    /**
     * Refusals are only logged because there is no listener. The adapter receives null as its
     * listener, and the position and size arguments are passed through unchanged.
     */
    public void showNative(final Activity activity, final String scene, final boolean isPreload, final int x, final int y, final int width, final int height) {
        if (!PluginTools.isNetworkAvailable()) {
            LogUtils.e(TAG, "Network is unavailable,can't show native ad.");
            AdDebugLog.error("Network is unavailable,can't show native ad.");
            return;
        }

        if (!canShow(AdType.NATIVE, scene)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != pluginAdapter) {
                    pluginAdapter.showNative(activity, scene, isPreload, x, y, width, height, null);
                }
            }
        });
    }

    public void showNativeWithListener(final Activity activity, final ViewGroup container, final String scene, final INativeAdListener listener) {
        if (!PluginTools.isNetworkAvailable()) {
            LogUtils.e(TAG, "Network is unavailable,can't show native ad.");
            AdDebugLog.error("Network is unavailable,can't show native ad.");
            // Only the network failure reaches the listener, with code 2004. A refusal by canShow
            // below returns without calling it.
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdError(2004, "Network is unavailable,can't show native ad.");
                    }
                });
            }
            return;
        }

        if (!canShow(AdType.NATIVE, scene)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != pluginAdapter) {
                    pluginAdapter.showNativeWithListener(activity, container, scene, listener);
                }
            }
        });
    }

    public boolean hasNative(String scene) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable()) {
            // canShow makes a random ratio roll, so repeated calls for one scene can differ. A
            // true here does not carry over to the separate roll made by a later showNative.
            if (canShow(AdType.NATIVE, scene)) {
                if (pluginAdapter != null && pluginAdapter.hasNative()) {
                    result = true;
                }
            }
        }
        LogUtils.d(TAG, "hasNative:eventType=" + scene + ",result=" + result);
        AdDebugLog.debug("hasNative:eventType=" + scene + ",result=" + result);
        return result;
    }

    /**
     * Reporting is not gated by network or config. It forwards the view only while the adapter
     * exists.
     */
    public void reportNativeShow(View target) {
        LogUtils.d(TAG, "onNativeAdShow");
        AdDebugLog.debug("onNativeAdShow");
        if (null != pluginAdapter) {
            pluginAdapter.reportNativeShow(target);
        }
    }

    public void reportNativeClick(View target) {
        LogUtils.d(TAG, "onNativeAdClick");
        AdDebugLog.debug("onNativeAdClick");
        if (null != pluginAdapter) {
            pluginAdapter.reportNativeClick(target);
        }
    }

    public void hideNativeAd() {
        LogUtils.d(TAG, "hideNativeAd");
        AdDebugLog.debug("hideNativeAd");
        if (pluginAdapter != null) {
            // The hide is posted rather than run directly. The null check is repeated inside
            // because destroy() may clear the field before the task runs.
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    if (null != pluginAdapter) {
                        pluginAdapter.hideNativeAd();
                    }
                }
            });
        }
    }

    @Deprecated
    public boolean hasVideo(String scene) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable()) {
            // Uses isConfigured, so a positive ratio is enough and no random roll is made, unlike
            // hasNative.
            if (isConfigured(AdType.VIDEO, scene)) {
                if (pluginAdapter != null && pluginAdapter.hasVideo()) {
                    result = true;
                }
            }
        }
        LogUtils.d(TAG, "hasVideo:eventType=" + scene + ",result=" + result);
        AdDebugLog.debug("hasVideo:eventType=" + scene + ",result=" + result);
        return result;
    }

    @Deprecated
    public boolean hasInterstitial(String scene) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable()) {
            // Like hasVideo, this needs only a configured scene with a positive ratio plus an
            // interstitial reported by the adapter.
            if (isConfigured(AdType.INTERSTITIAL, scene)) {
                if (pluginAdapter != null && pluginAdapter.hasInterstitial()) {
                    result = true;
                }
            }
        }
        LogUtils.d(TAG, "hasInterstitial:eventType=" + scene + ",result=" + result);
        AdDebugLog.debug("hasInterstitial:eventType=" + scene + ",result=" + result);
        return result;
    }

    /**
     * 广告总控
     *
     * @param type  广告类型
     * @param scene 广告场景(目前广告类型一对一场景)
     * @return 是否可以播放
     */
    public boolean canShow(AdType type, String scene) {
        return configChecker != null && configChecker.canShow(type, scene);
    }

    public boolean isConfigured(AdType type, String scene) {
        // Checks only for a scene with a ratio above zero. The checker answers false for any type
        // other than VIDEO or INTERSTITIAL.
        return configChecker != null && configChecker.isConfigured(type, scene);
    }

    /**
     * 根据场景判断是否可以播放视频广告
     *
     * @param scene 场景
     * @return 可播放的奖励广告类型,没有则返回NONE
     */
    public AdType getAwardAdType(String scene) {
        // Video wins when available, and interstitial is tried only when
        // PluginTools.invokeInterstitial() is true. Example: video ratio 0, interstitial ratio 50,
        // an interstitial loaded and invokeInterstitial true yields INTERSTITIAL. No ratio roll is
        // made on either path.
        AdType type = AdType.NONE;
        if (hasVideo(scene)) {
            type = AdType.VIDEO;
        } else if (PluginTools.invokeInterstitial() && hasInterstitial(scene)) {
            type = AdType.INTERSTITIAL;
        }
        LogUtils.d(TAG, "hasAwardAd:eventType=" + scene + ",result=" + type);
        AdDebugLog.debug("hasAwardAd:eventType=" + scene + ",result=" + type);
        return type;
    }

    /**
     * 根据场景播放视频广告
     *
     * @param activity  主Activity
     * @param scene     用户视频场景-判断对应概率逻辑
     * @param isPreload 为true时只判断场景是否配置,不按概率判断
     */
    public void showVideo(final Activity activity, final String scene, final boolean isPreload) {
        if (!PluginTools.isNetworkAvailable()) {
            LogUtils.e(TAG, "Network is unavailable,can't show video ad.");
            AdDebugLog.error("Network is unavailable,can't show video ad.");
            return;
        }

        // The preload path never rolls the ratio. It tries video when it is configured and loaded,
        // and otherwise falls back to interstitial when that is allowed and configured. The
        // adapter's boolean argument is always true on this path.
        if (isPreload) {
            // hasVideo repeats this check and adds the adapter's availability. A configured but
            // unloaded video therefore falls through to the interstitial branch, the same as an
            // unconfigured one.
            if (isConfigured(AdType.VIDEO, scene)) {
                if (hasVideo(scene)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != pluginAdapter) {
                                pluginAdapter.showVideo(activity, scene, isPreload);
                            }
                        }
                    });
                } else if (PluginTools.invokeInterstitial() && isConfigured(AdType.INTERSTITIAL, scene)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != pluginAdapter) {
                                pluginAdapter.showInterstitial(activity, scene, isPreload);
                            }
                        }
                    });
                }
            } else if (PluginTools.invokeInterstitial() && isConfigured(AdType.INTERSTITIAL, scene)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != pluginAdapter) {
                            pluginAdapter.showInterstitial(activity, scene, isPreload);
                        }
                    }
                });
            }
        } else {
            // Without preload, the video ratio is rolled and there is no interstitial fallback.
            // The two-argument adapter call is used.
            if (!canShow(AdType.VIDEO, scene)) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != pluginAdapter) {
                        pluginAdapter.showVideo(activity, scene);
                    }
                }
            });
        }
    }

    /**
     * 根据场景播放插屏广告
     *
     * @param activity 主Activity
     * @param scene    用户视频场景-判断对应概率逻辑
     * @param isAward  是否激励插屏
     */
    public void showInterstitial(final Activity activity, final String scene, final boolean isAward) {
        if (!PluginTools.isNetworkAvailable()) {
            LogUtils.e(TAG, "Network is unavailable,can't show interstitial ad.");
            AdDebugLog.error("Network is unavailable,can't show interstitial ad.");
            return;
        }

        // Refuses while the last recorded interstitial callback is SHOW_AD, so a request made
        // during a displayed interstitial is dropped before any config check.
        if (AdCallbackType.SHOW_AD.equals(ChannelCallbackHelper.getInstance().getCurrentCallbackType(AdType.INTERSTITIAL))) {
            LogUtils.w(TAG, "The interstitial is showing!,can't show interstitial ad again.");
            AdDebugLog.error("The interstitial is showing!,can't show interstitial ad again.");
            return;
        }

        // Award requests only need a scene with a positive ratio and pass isAward through. Normal
        // requests must win the ratio roll in canShow and use the two-argument adapter call.
        if (isAward) {
            if (isConfigured(AdType.INTERSTITIAL, scene)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != pluginAdapter) {
                            pluginAdapter.showInterstitial(activity, scene, isAward);
                        }
                    }
                });
            }
        } else {
            if (!canShow(AdType.INTERSTITIAL, scene)) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != pluginAdapter) {
                        pluginAdapter.showInterstitial(activity, scene);
                    }
                }
            });
        }
    }

    /**
     * 展示横幅广告
     *
     * @param activity 主Activity
     * @param scene    用户视频场景-判断对应概率逻辑
     * @param gravity  横幅展示位置
     */
    public void showBanner(final Activity activity, final int gravity, final String scene) {
        if (!PluginTools.isNetworkAvailable()) {
            LogUtils.e(TAG, "Network is unavailable,can't show banner ad.");
            AdDebugLog.error("Network is unavailable,can't show banner ad.");
            return;
        }

        // gravity and scene reach the adapter unchanged once the banner ratio roll succeeds.
        if (!canShow(AdType.BANNER, scene)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != pluginAdapter) {
                    pluginAdapter.showBanner(activity, gravity, scene);
                }
            }
        });
    }

    /**
     * 关闭广告
     *
     * @param type 广告类型,NONE表示关闭全部
     */
    public void closeAd(final AdType type) {
        // Uses the SDK's current activity. If none is set, nothing is closed, but the request is
        // still logged below.
        if (AresAdSdk.getInstance().getActivity() != null) {
            AresAdSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != pluginAdapter) {
                        // NONE is handed to the adapter as null, and any other type is passed as
                        // it is.
                        if (type == AdType.NONE) {
                            pluginAdapter.closeAd(null);
                        } else {
                            pluginAdapter.closeAd(type);
                        }
                    }
                }
            });
        }
        LogUtils.d(TAG, "call close ad:" + type);
        AdDebugLog.debug("call close ad:" + type);
    }

}
