/*
 * The kinds of ad callback that ChannelCallbackHelper records for each ad type.
 */
package com.zeus.sdk.ad.base;

public enum AdCallbackType {
    SHOW_AD, CLICK_AD, CLOSE_AD
}
