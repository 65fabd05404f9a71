/*
 * A shared singleton maps each ad type to the most recent callback kind reported for it. Every
 * report for a type overwrites the one before. Both methods lock the instance, so reports from
 * plugin threads and reads from elsewhere do not interleave.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the last callback that the channel's ad plugin reported for each ad type.
 */
public class ChannelCallbackHelper {
    private static final ChannelCallbackHelper INSTANCE = new ChannelCallbackHelper();
    /**
     * An EnumMap rejects a null key, so onCallback with a null type throws.
     */
    private final Map<AdType, AdCallbackType> current = new EnumMap<>(AdType.class);

    public static ChannelCallbackHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void onCallback(AdType type, AdCallbackType callbackType) {
        current.put(type, callbackType);
    }

    /**
     * Null for a type that has never been reported.
     */
    public synchronized AdCallbackType getCurrentCallbackType(AdType type) {
        return current.get(type);
    }
}
