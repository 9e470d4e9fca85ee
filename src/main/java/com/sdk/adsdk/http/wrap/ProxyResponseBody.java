/*
 * Pairs an OkHttp response body with its headers behind the ResponseBody interface that
 * OkHttp3Client returns.
 */
package com.sdk.adsdk.http.wrap;

import com.sdk.adsdk.http.ResponseBody;

import okhttp3.Headers;

import java.io.IOException;
import java.io.InputStream;
import util.io.IoUtils;


/**
 * <pre>
 *     desc   : 回复体的包装
 * </pre>
 */

public class ProxyResponseBody implements ResponseBody {

    private final okhttp3.ResponseBody mResponseBody;
    private final Headers mHeaders;

    public ProxyResponseBody(okhttp3.ResponseBody body, Headers headers) {
        this.mResponseBody = body;
        this.mHeaders = headers;
    }

    @Override
    public InputStream byteStream() {
        // byteStream and string read the same single-use stream, so only one can be used per
        // response; string reads everything into memory and closes the body.
        return mResponseBody.byteStream();
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(mResponseBody);
    }

    @Override
    public ProxyHeader headers() {

        return new ProxyHeader(mHeaders);
    }

    @Override
    public String string() throws IOException {
        return mResponseBody.string();
    }

}
