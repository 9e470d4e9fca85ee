/*
 * Sends a ProxyRequest, either blocking for its ResponseBody or reporting through an
 * InnerResponseCallback.
 */
package com.sdk.adsdk.http;

import com.sdk.adsdk.http.wrap.InnerResponseCallback;

import java.io.IOException;

public interface ProxyClient {

    ResponseBody execute(ProxyRequest request) throws IOException;

    void execute(ProxyRequest request, InnerResponseCallback callback);
}
