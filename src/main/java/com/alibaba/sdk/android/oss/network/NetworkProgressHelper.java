/*
 * Wraps OkHttp traffic so that transfers report progress to the callback held in an
 * ExecutionContext. Responses get progress from a network interceptor added to a copy of the
 * client, which replaces each response body. Uploads get it by building a
 * ProgressTouchableRequestBody around the caller's stream.
 */
package com.alibaba.sdk.android.oss.network;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Http网络扩展帮助类
 */

public class NetworkProgressHelper {

    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ExecutionContext context) {
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The request is sent first and only the body is swapped, so status and headers
                // pass through unchanged.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(
                        new ProgressTouchableResponseBody(originalResponse.body(), context)).build();
            }
        }).build();
    }

    public static ProgressTouchableRequestBody addProgressRequestBody(
            InputStream inputStream,
            long contentLength,
            String contentType,
            ExecutionContext context
    ) {
        return new ProgressTouchableRequestBody(inputStream, contentLength, contentType, context);
    }
}
