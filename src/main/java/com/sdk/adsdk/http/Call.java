/*
 * An HTTP call for result type T, bound to a ProxyRequest by initialize, then run by execute or
 * enqueue.
 */
package com.sdk.adsdk.http;

import com.sdk.adsdk.http.exception.ConvertException;

import java.io.IOException;
import java.util.Map;

public interface Call<T> {

    void enqueue(Callback<T> callback);

    Call<T> initialize(ProxyRequest proxyRequest);

    T execute() throws IOException, ConvertException;

    Map<String, String> getRequestParams();

    String getUrl();
}
