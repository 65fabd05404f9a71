/*
 * Each call starts a new thread for the request and hands the outcome back through the main-thread
 * handler of AresSDK. The target type comes from the callback object itself, and fastjson reads
 * the UTF-8 body into that type.
 */
package com.zeus.sdk.ad.http;

import com.alibaba.fastjson.JSON;
import com.zeus.sdk.AresSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs a GET off the main thread and parses a 200 body into the callback's type argument; both
 * callbacks run on the main thread.
 */
public class HttpRequester {
    public static <T> void get(final String url, final HttpCallback<T> callback) {
        // Precondition: the callback's class must list HttpCallback with a concrete type argument
        // as its first interface, for example an anonymous new HttpCallback<AdConfig>() {...}.
        // Otherwise the cast or the index throws here, on the caller's thread, before any request
        // is made.
        final Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0])
                .getActualTypeArguments()[0];
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Sending the request happens here. Any I/O error on this or a later step ends
                    // up in the catch and is reported as code -1.
                    final int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try (InputStream in = conn.getInputStream()) {
                            in.transferTo(out);
                        }
                        // A body that does not parse into the type also throws into the catch, so
                        // it reaches onFailed(-1, ...) rather than onSuccess.
                        final T data = JSON.parseObject(out.toString(StandardCharsets.UTF_8), type);
                        result = new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(data);
                            }
                        };
                    } else {
                        // The body is not read for other statuses. For example, a 404 gives
                        // onFailed(404, "HTTP 404").
                        result = failure(callback, code, "HTTP " + code);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    result = failure(callback, -1, String.valueOf(e));
                }
                // Both the try and the catch leave one runnable in result, so a single callback is
                // posted per request, on the main thread.
                AresSDK.getInstance().runOnMainThread(result, 0);
            }
        }).start();
    }

    /**
     * Wraps onFailed in a Runnable so that success and failure share the single post to the main
     * thread.
     */
    private static Runnable failure(final HttpCallback<?> callback, final int code, final String msg) {
        return new Runnable() {
            @Override
            public void run() {
                callback.onFailed(code, msg);
            }
        };
    }
}
