/*
 * Implements ResponseBody over an OkHttp body and its headers. The body can be consumed once:
 * string() reads it fully and closes it, while byteStream() needs a later close().
 */
package com.base.http.wrap;

import com.base.http.ResponseBody;

import okhttp3.Headers;

import java.io.IOException;
import java.io.InputStream;
import util.io.IoUtils;


public class ProxyResponseBody implements ResponseBody {

    private final okhttp3.ResponseBody mResponseBody;

    private final Headers mHeaders;

    public ProxyResponseBody(okhttp3.ResponseBody responseBody, Headers headers) {
        mResponseBody = responseBody;
        mHeaders = headers;
    }


    @Override
    public InputStream byteStream() {
        return mResponseBody.byteStream();
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(mResponseBody);
    }


    @Override
    public ProxyHeader headers() {
        // Builds a new wrapper on each call over the same Headers.
        return new ProxyHeader(mHeaders);
    }


    @Override
    public String string() throws IOException {
        return mResponseBody.string();
    }
}
