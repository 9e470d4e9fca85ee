package com.sdk.adsdk.http;

import com.sdk.adsdk.http.exception.ConvertException;
import com.sdk.adsdk.http.security.SecJob;

import java.lang.reflect.Type;

/**
 * Chosen when a service method returns Call&lt;String&gt;: the body's text, decrypted first when the
 * request was sent encrypted.
 */
public class StringConverter implements Converter {

    @Override
    @SuppressWarnings("unchecked")
    public String convert(ResponseBody body, Type type, boolean decrypt) throws ConvertException {
        try {
            String response = body.string();
            return decrypt ? SecJob.decryptString(response) : response;
        } catch (Throwable e) {
            throw new ConvertException(e);
        }
    }
}
