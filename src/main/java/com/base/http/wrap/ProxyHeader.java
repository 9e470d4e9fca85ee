/*
 * Read-only wrapper over OkHttp Headers that forwards each lookup unchanged; index accessors
 * expect 0 to size()-1.
 */
package com.base.http.wrap;

import okhttp3.Headers;

import java.util.List;
import java.util.Set;

public class ProxyHeader {

    private final Headers mHeaders;

    public ProxyHeader(Headers headers) {
        mHeaders = headers;
    }


    public String get( String name) {
        // Names match case-insensitively; with repeated names OkHttp returns the last value.
        return mHeaders.get(name);
    }

    public String name(int index) {
        return mHeaders.name(index);
    }

    public Set<String> names() {
        return mHeaders.names();
    }


    public int size() {
        return mHeaders.size();
    }


    public String value(int index) {
        return mHeaders.value(index);
    }

    public List<String> values( String name) {
        return mHeaders.values(name);
    }

}
