/*
 * Chainable request-building contract: each setter returns the Request, and build produces the
 * Call. Unlike ProxyRequest, it maps each upload key to a single File and has only FORM and
 * MULTI_PART content types.
 */
package com.sdk.adsdk.http;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

public interface Request {

    Call<?> build();

    Request contentType(int type);

    Request converter(Converter converter);

    Request encrypt(int algorithm);

    Request file(String key, File file);

    int getContentType();

    Converter getConverter();

    int getAlgorithm();

    int getMethod();

    Map<String, String> getParams();

    Class<?> getReturnClazz();

    Type getReturnType();

    Map<String, File> getUploadFiles();

    String getUrl();

    Request method(int method);

    Request param(String key, String value);

    Request paramMap(Map<String, String> paramMap);

    Request returnClass(Class<?> clazz);

    Request returnType(Type type);

    Request url(String url);

    class Method {

        /**
         * Same values as ProxyRequest.Method: 0 is POST, 1 is GET.
         */
        public static final int POST = 0;
        public static final int GET = 1;
    }

    class ContentType {
        public static final int FORM = 0;
        public static final int MULTI_PART = 1;

    }
}
