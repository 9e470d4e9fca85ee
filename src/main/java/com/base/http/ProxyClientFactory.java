/*
 * Gives every caller one shared OkHttp3Client, whose debug flag is fixed when this class
 * initializes.
 */
package com.base.http;

import com.base.http.wrap.OkHttp3Client;

public class ProxyClientFactory {
    private static OkHttp3Client sClient = new OkHttp3Client(BaseHttp.isLogDebug());

    public static ProxyClient createOkHttp3Client() {
        return sClient;
    }
}
