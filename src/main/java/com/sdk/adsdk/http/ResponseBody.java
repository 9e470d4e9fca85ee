/*
 * Raw response read as text or stream, with headers; close releases it.
 */
package com.sdk.adsdk.http;

import com.sdk.adsdk.http.wrap.ProxyHeader;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseBody {

    String string() throws IOException;

    InputStream byteStream();

    ProxyHeader headers();

    void close();
}
