/*
 * Returns the body unchanged and unread, ignoring both other arguments.
 */
package com.sdk.adsdk.http;

import java.lang.reflect.Type;

public class ResponseBodyConverter implements Converter {

    @Override
    public ResponseBody convert(ResponseBody body, Type returnType, boolean returnClass) {
        return body;
    }
}
