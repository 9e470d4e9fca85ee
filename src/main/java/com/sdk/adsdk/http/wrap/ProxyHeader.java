package com.sdk.adsdk.http.wrap;

import fc.w_2;

import java.util.List;
import java.util.Set;

/**
 * <pre>
 *     desc   : 请求头部的包装器
 * </pre>
 */
public class ProxyHeader {

    /**
     * Every method forwards to the wrapped headers object; nothing is cached here.
     */
    private final w_2 mHeaders;

    public ProxyHeader(w_2 headers)
    {
        this.mHeaders = headers;
    }


    public String get(String name) {
        return mHeaders.b(name);
    }

    public int size() {
        return mHeaders.size();
    }

    /**
     * Returns the field name at {@code index}.
     */
    public String name(int index) {
        return mHeaders.c(index);
    }

    /**
     * index must be between 0 and size() minus 1.
     */
    public String value(int index) {
        return mHeaders.f(index);
    }

    public Set<String> names() {
        return mHeaders.d();
    }

    public List<String> values(String name) {
        return mHeaders.g(name);
    }

}
