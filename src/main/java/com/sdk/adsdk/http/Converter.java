/*
 * Turns a ResponseBody into the requested type; ProxyRequest.Builder picks one by return type.
 */
package com.sdk.adsdk.http;

import com.sdk.adsdk.http.exception.ConvertException;

import java.lang.reflect.Type;

public interface Converter {

    <T> T convert(ResponseBody body, Type returnType, boolean returnClass) throws ConvertException;
}
