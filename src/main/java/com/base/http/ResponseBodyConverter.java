/*
 * Returns the response body unchanged, ignoring both the target type and the decrypt flag.
 */
package com.base.http;

import java.lang.reflect.Type;

public class ResponseBodyConverter implements Converter {

    @Override
    @SuppressWarnings("unchecked")
    public ResponseBody convert(ResponseBody body, Type type, boolean decrypt) {
        return body;
    }
}
