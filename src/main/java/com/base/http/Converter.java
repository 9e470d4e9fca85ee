package com.base.http;

import com.base.http.exception.ConvertException;

import java.lang.reflect.Type;

/**
 * decrypt is true only when the request parameters were sent encrypted, so the body has to be
 * decrypted before it is parsed.
 */
public interface Converter {

    /**
     * @param body 响应
     * @param type 返回类型
     */
    <T> T convert(ResponseBody body, Type type, boolean decrypt) throws ConvertException;
}
