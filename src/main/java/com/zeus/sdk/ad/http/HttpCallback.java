/*
 * Receives either the parsed response body or a failure code and message.
 */
package com.zeus.sdk.ad.http;

public interface HttpCallback<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
