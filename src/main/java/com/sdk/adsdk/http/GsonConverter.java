package com.sdk.adsdk.http;

import com.google.gson.JsonSyntaxException;
import com.sdk.adsdk.http.exception.ConvertException;
import com.sdk.adsdk.http.security.SecJob;

import java.lang.reflect.Type;

import app.util2.JsonParser;

public class GsonConverter implements Converter {

    @Override
    public <T> T convert(ResponseBody body, Type returnType, boolean returnClass) throws ConvertException {

        String respStr = null;

        // Any Throwable, including an IOException from reading the body, leaves as a
        // ConvertException.
        try {

            respStr = body.string();

            if (returnClass) {
                respStr = SecJob.decryptString(respStr);
            }

            return JsonParser.fromJson(respStr, returnType);

        } catch (Throwable t) {

            ConvertException e = new ConvertException(t);

            // The raw text is attached only for JsonSyntaxException failures. It is whatever respStr
            // held at that moment, decrypted if that step finished.
            if (t instanceof JsonSyntaxException) {
                e.setResponse(respStr);
            }

            throw e;
        }
    }
}
