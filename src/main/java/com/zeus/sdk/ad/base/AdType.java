/*
 * The ad kinds that key callbacks, config checks and closing ads.
 */
package com.zeus.sdk.ad.base;

public enum AdType {
    SPLASH, NATIVE, INTERSTITIAL, VIDEO, BANNER, NONE
}
