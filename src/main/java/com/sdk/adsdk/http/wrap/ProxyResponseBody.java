package com.sdk.adsdk.http.wrap;

import com.sdk.adsdk.http.ResponseBody;

import fc.g0_2;
import fc.w_2;

import java.io.IOException;
import java.io.InputStream;

import app.util2.IoUtils;

/**
 * <pre>
 *     desc   : 回复体的包装
 * </pre>
 */

public class ProxyResponseBody implements ResponseBody {

    private final g0_2 mResponseBody;
    private final w_2 mHeaders;

    /**
     * Body and headers are stored as given; a null body makes byteStream() and string() throw
     * NullPointerException.
     */
    public ProxyResponseBody(g0_2 body, w_2 headers) {
        this.mResponseBody = body;
        this.mHeaders = headers;
    }

    @Override
    public InputStream byteStream() {
        return mResponseBody.byteStream();
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(mResponseBody);
    }

    /**
     * Creates a new ProxyHeader on each call around the same headers.
     */
    @Override
    public ProxyHeader headers() {

        return new ProxyHeader(mHeaders);
    }

    @Override
    public String string() throws IOException {
        return mResponseBody.string();
    }

}
