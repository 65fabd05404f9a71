/*
 * Receives the failure of a splash ad as a message.
 */
package com.zeus.sdk.ad.base;

public interface ISplashAdListener {
    void onAdFailed(String msg);
}
