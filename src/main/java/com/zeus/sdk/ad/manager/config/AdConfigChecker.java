/*
 * Decides from a server-supplied ad config whether an ad type and scene may be shown. loadConfig
 * fetches the config over HTTP, keeps it in a field and persists its JSON under the "ad_config"
 * preference. canShow and isConfigured read that preference whenever the field is empty. canShow
 * applies a per-scene percentage roll, while isConfigured only needs a positive ratio. Failed
 * fetches schedule delayed retries counted by a static counter.
 */
package com.zeus.sdk.ad.manager.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.http.HttpCallback;
import com.zeus.sdk.ad.http.HttpRequester;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.module.AdConfig;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.tools.LogUtils;

import java.util.List;
import java.util.Random;

public class AdConfigChecker {
    private static final String TAG = AdConfigChecker.class.getName();
    /**
     * Static, so failures are counted per process across all checker instances. Nothing in this
     * class resets it after a successful load.
     */
    private static int retryCount = 0;
    private Random random;
    /**
     * Filled by a successful loadConfig, or lazily from the preference. Once it is non-null, the
     * preference is not read again.
     */
    private AdConfig adConfig;
    private AdStateHolder adState;

    public AdConfigChecker(AdStateHolder state) {
        this.adState = state;
        resetRandom();
    }

    public void resetRandom() {
        random = new Random();
    }

    /**
     * 广告总控
     *
     * @param type  广告类型
     * @param scene 广告场景(目前广告类型一对一场景)
     * @return 是否可以播放
     */
    public boolean canShow(AdType type, String scene) {
        //判断sdk是否初始化完毕
        if (adState == null
                || ((type == AdType.SPLASH) ? !adState.isReady(false) : !adState.isReady())) {
            // Reached when the holder is missing or not ready. SPLASH is checked with
            // isReady(false) and every other type with isReady().
            return false;
        }
        if (type == null) {
            return false;
        }
        if (TextUtils.isEmpty(scene)) {
            return false;
        }
        boolean canPlay = false;
        boolean contains = false;
        //获取广告配置信息
        if (adConfig == null) {
            // A config persisted by an earlier successful fetch is parsed once here and cached for
            // later calls. If the stored string is empty, the method returns false.
            String adConfigStr = PluginTools.getFromPref("ad_config");
            if (!TextUtils.isEmpty(adConfigStr)) {
                adConfig = JSON.parseObject(adConfigStr, AdConfig.class);
            }
        }
        if (adConfig == null) {
            LogUtils.d(TAG, "ad config is null");
            return false;
        }

        if (adConfig.getData() == null) {
            LogUtils.d(TAG, "no ad config");
            return false;
        }

        AdConfig.Config data = adConfig.getData();
        LogUtils.d(TAG, "ad config:" + data);
        List<AdConfig.Config.EventType> configs = null;
        // NATIVE reads the stream list. Any type without a case leaves configs null, so the scene
        // counts as unconfigured and false is returned.
        switch (type) {
            case SPLASH:
                configs = data.getSplash();
                break;
            case NATIVE:
                configs = data.getStream();
                break;
            case INTERSTITIAL:
                configs = data.getInterstitial();
                break;
            case VIDEO:
                configs = data.getVideo();
                break;
            case BANNER:
                configs = data.getBanner();
                break;
            default:
                break;
        }

        //如果插件识别到需要获取的广告类型,那么取出此类型广告配置
        if (configs != null && configs.size() > 0) {
            // Only the first entry whose sence equals the scene counts. nextInt(100) gives 0 to
            // 99, so ratio 30 passes for values 0 to 29, about a 30% chance. Ratio 0 never passes,
            // and 100 or more always passes.
            for (AdConfig.Config.EventType eventType : configs) {
                if (scene.equals(eventType.getSence())) {
                    contains = true;
                    int r = random.nextInt(100);
                    if (r < eventType.getRatio()) {
                        canPlay = true;
                    }
                    break;
                }
            }
        }
        // An unconfigured scene logs both messages. A configured scene that loses the roll logs
        // only the second one.
        if (!contains) {
            LogUtils.e(TAG, "未配置类型:广告类型=" + type + ",场景=" + scene);
            AdDebugLog.error("未配置类型:广告类型=" + type + ",场景=" + scene);
        }
        if (!canPlay) {
            LogUtils.e(TAG, "不可展示:广告类型=" + type + ",场景=" + scene);
            AdDebugLog.error("不可展示:广告类型=" + type + ",场景=" + scene);
        }
        return canPlay;
    }

    /**
     * 和canShow逻辑一致,只是去掉概率判断:场景配置了大于0的概率即返回true
     */
    public boolean isConfigured(AdType type, String scene) {
        //判断sdk是否初始化完毕
        if (adState == null
                || !adState.isReady(true)) {
            return false;
        }
        if (type == null) {
            return false;
        }
        if (TextUtils.isEmpty(scene)) {
            return false;
        }
        boolean isConfig = false;
        //获取广告配置信息
        if (adConfig == null) {
            String adConfigStr = PluginTools.getFromPref("ad_config");
            if (!TextUtils.isEmpty(adConfigStr)) {
                adConfig = JSON.parseObject(adConfigStr, AdConfig.class);
            }
        }
        if (adConfig == null) {
            LogUtils.d(TAG, "ad config is null");
            return false;
        }

        if (adConfig.getData() == null) {
            LogUtils.d(TAG, "no ad config");
            return false;
        }

        AdConfig.Config data = adConfig.getData();
        List<AdConfig.Config.EventType> configs = null;
        // Only INTERSTITIAL and VIDEO are looked up, so every other type returns false.
        switch (type) {
            case INTERSTITIAL:
                configs = data.getInterstitial();
                break;
            case VIDEO:
                configs = data.getVideo();
                break;
            default:
                break;
        }

        if (configs != null && configs.size() > 0) {
            for (AdConfig.Config.EventType eventType : configs) {
                // Unlike canShow, a matching entry with ratio 0 does not stop the search. A later
                // entry for the same scene with a positive ratio still counts.
                if (scene.equals(eventType.getSence()) && eventType.getRatio() > 0) {
                    isConfig = true;
                    break;
                }
            }
        }
        if (!isConfig) {
            LogUtils.e(TAG, "未配置类型:广告类型=" + type + ",场景=" + scene);
            AdDebugLog.error("未配置类型:广告类型=" + type + ",场景=" + scene);
        }
        return isConfig;
    }

    public void loadConfig() {
        // Returns without scheduling a retry when packaging is needed or the network is down. The
        // retry chain therefore follows only failed requests.
        if (PluginTools.isNeedPackage() || !PluginTools.isNetworkAvailable()) {
            return;
        }

        LogUtils.d(TAG, "load " + PluginTools.getChannel() + " channel ad config");
        String url = PluginTools.fixUrl("/client/channel/loadAdConf");
        // The config is requested per app key and channel. Success and failure are both handled in
        // the callback below.
        HttpRequester.get(url + "?appKey=" + PluginTools.getAresAppKey()
                        + "&channel=" + PluginTools.getChannel(),
                new HttpCallback<AdConfig>() {
                    @Override
                    public void onSuccess(AdConfig data) {
                        // Replaces the cached config and persists it, so a fresh instance can
                        // reload it from prefs in canShow.
                        adConfig = data;
                        String configJson = JSON.toJSON(data).toString();
                        LogUtils.d(TAG, "load ad config success:" + configJson);
                        PluginTools.saveToPref("ad_config", configJson);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.e(TAG, "load ad config failed,code=" + code + ", msg=" + msg);
                        scheduleConfigRetry();
                    }
                }
        );
    }

    private void scheduleConfigRetry() {
        long delay;
        // The counter is incremented before the limit check, so the fifth failure sees 5 and
        // schedules nothing.
        retryCount++;
        switch (retryCount) {
            case 1:
                delay = 30 * 1000;
                break;
            case 2:
                delay = 60 * 1000;
                break;
            case 3:
                delay = 2 * 60 * 1000;
                break;
            case 4:
                delay = 4 * 60 * 1000;
                break;
            default:
                delay = 60 * 1000;
                break;
        }
        // The first four failures in the process schedule a retry (30 s, 1, 2 and 4 min); later
        // failures return here.
        if (retryCount > 4) {
            return;
        }
        AresSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The retry is skipped when a config has appeared meanwhile, including one lazily
                // read from the preference by canShow or isConfigured.
                if (adConfig == null) {
                    loadConfig();
                }
            }
        }, delay);
    }

}
