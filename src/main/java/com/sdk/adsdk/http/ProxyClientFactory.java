/*
 * Hands out one shared OkHttp3Client, built at class load with the debug flag read then.
 */
package com.sdk.adsdk.http;

import com.sdk.adsdk.http.wrap.OkHttp3Client;

public class ProxyClientFactory {

    private static OkHttp3Client sClient = new OkHttp3Client(AdSdkHttp.isLogDebug());

    public static ProxyClient createOkHttp3Client() {
        return sClient;
    }
}
