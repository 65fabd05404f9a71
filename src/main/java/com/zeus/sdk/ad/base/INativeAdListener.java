/*
 * Receives the failure of a native ad as a numeric code and a message.
 */
package com.zeus.sdk.ad.base;

public interface INativeAdListener {
    void onAdError(int code, String msg);
}
