/*
 * Read-only wrapper whose methods each forward to the wrapped OkHttp Headers.
 */
package com.sdk.adsdk.http.wrap;

import okhttp3.Headers;

import java.util.List;
import java.util.Set;

/**
 * <pre>
 *     desc   : 请求头部的包装器
 * </pre>
 */
public class ProxyHeader {

    private final Headers mHeaders;

    public ProxyHeader(Headers headers)
    {
        this.mHeaders = headers;
    }


    /**
     * OkHttp returns the last value for the name, matched without regard to case, or null if
     * absent; values() returns all of them.
     */
    public String get(String name) {
        return mHeaders.get(name);
    }

    /**
     * Counts header lines, so a repeated name counts once per occurrence.
     */
    public int size() {
        return mHeaders.size();
    }

    /**
     * Returns the field name at {@code index}.
     */
    public String name(int index) {
        return mHeaders.name(index);
    }

    public String value(int index) {
        return mHeaders.value(index);
    }

    public Set<String> names() {
        return mHeaders.names();
    }

    public List<String> values(String name) {
        return mHeaders.values(name);
    }

}
