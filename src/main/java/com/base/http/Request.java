/*
 * Describes a chainable request builder. Setters return the Request itself, getters read the
 * values back, and build() yields a Call. Method and ContentType use the same numbers as
 * ProxyRequest's constants, though ContentType here has no POST_JSON.
 */
package com.base.http;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

public interface Request {

    class Method {
        public final static int POST = 0;
        public final static int GET = 1;
    }

    class ContentType {
        public final static int FORM = 0;
        public final static int MULTI_PART = 1;
    }

    Request contentType(int contentType);

    Request converter(Converter converter);

    Request encrypt(int algorithm);

    Request file(String key, File file);

    int getAlgorithm();

    int getContentType();

    Converter getConverter();

    int getMethod();

    Map<String, String> getParams();

    Class<?> getReturnClazz();

    Type getReturnType();

    /**
     * Unlike ProxyRequest.uploads(), this maps each key to a single File.
     */
    Map<String, File> getUploadFiles();

    String getUrl();

    Request method(int method);

    Request param(String key, String value);

    Request paramMap(Map<String, String> params);

    Request returnClass(Class<?> returnClazz);

    Request returnType(Type type);

    Request url(String url);

    Call<?> build();
}
