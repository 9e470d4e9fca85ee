/*
 * Builder.build() reads a reflected service method once: first its method annotations, then its
 * return type, then each parameter's annotations, and it wraps the filled Builder in a
 * ServiceMethod. toRequest then runs once per call: it copies the Builder's fixed settings onto a
 * fresh ProxyRequest.Builder and lets each parameter's handler add that call's argument. The
 * Builder's fields are the state shared between the two steps; ServiceMethod keeps the Builder
 * itself and reads them on every call.
 */
package com.base.http;

import com.base.http.annotation.Convert;
import com.base.http.annotation.Encrypt;
import com.base.http.annotation.ExternalRequest;
import com.base.http.annotation.Get;
import com.base.http.annotation.Header;
import com.base.http.annotation.JsonBody;
import com.base.http.annotation.Multipart;
import com.base.http.annotation.Param;
import com.base.http.annotation.ParamMap;
import com.base.http.annotation.Post;
import com.base.http.annotation.PostController;
import com.base.http.annotation.PostJson;
import com.base.http.annotation.PostMethod;
import com.base.http.annotation.Url;
import com.base.http.security.SecJob;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One service interface method read once: its annotations fix the request's method, url,
 * controller and content type, and one ParameterHandler per argument copies the call's arguments
 * onto each new request. A request is encrypted only when an @Encrypt argument asks for it.
 */
final class ServiceMethod {

    private final Builder mBuilder;

    private ServiceMethod(Builder builder) {
        mBuilder = builder;
    }

    @SuppressWarnings("unchecked")
    ProxyRequest toRequest(Object[] args) {
        // Every request starts with SecJob.NO_ENCRYPT and the method's fixed settings; the
        // parameter handlers run after these settings are in place.
        ProxyRequest.Builder builder = new ProxyRequest.Builder()
                .method(mBuilder.mMethod)
                .url(mBuilder.mUrl)
                .postController(mBuilder.mPostController)
                .postMethod(mBuilder.mPostMethod)
                .contentType(mBuilder.mContentType)
                .setExternalRequest(mBuilder.mExternalRequest)
                .encrypt(SecJob.NO_ENCRYPT)
                .returnClass(mBuilder.mReturnClass)
                .returnType(mBuilder.mReturnType);
        // The array is ParameterHandler[] at run time, so this cast cannot fail; it only lets each
        // handler take its argument as a plain Object.
        ParameterHandler<Object>[] handlers = (ParameterHandler<Object>[]) mBuilder.mHandlers;
        // handlers has one slot per declared parameter, in the same order as args. For a method
        // with no parameters the array is empty, so args is never read even when the proxy passes
        // null. A parameter with none of the known annotations has a null slot, and its argument
        // is skipped.
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i] != null) {
                handlers[i].apply(builder, args[i]);
            }
        }
        return builder.build();
    }

    static final class Builder {
        private final Method mServiceMethod;
        private int mMethod = ProxyRequest.Method.POST;
        private int mContentType = ProxyRequest.ContentType.FORM;
        private String mUrl;
        private String mPostController;
        private String mPostMethod;
        private boolean mExternalRequest;
        private Class<?> mReturnClass;
        private Type mReturnType;
        private ParameterHandler<?>[] mHandlers;

        Builder(Method method) {
            mServiceMethod = method;
        }

        ServiceMethod build() {
            // Each annotation overwrites what an earlier one set. With both @PostJson and
            // @Multipart, or both @Get and @Post, the one visited last decides.
            for (Annotation annotation : mServiceMethod.getAnnotations()) {
                if (annotation instanceof Post) {
                    mMethod = ProxyRequest.Method.POST;
                    // @Post("") stores a null url, the same as having no url at all.
                    mUrl = emptyToNull(((Post) annotation).value());
                } else if (annotation instanceof Get) {
                    mMethod = ProxyRequest.Method.GET;
                    mUrl = emptyToNull(((Get) annotation).value());
                } else if (annotation instanceof PostController) {
                    mPostController = ((PostController) annotation).value();
                } else if (annotation instanceof PostMethod) {
                    mPostMethod = ((PostMethod) annotation).value();
                } else if (annotation instanceof PostJson) {
                    mContentType = ProxyRequest.ContentType.POST_JSON;
                } else if (annotation instanceof Multipart) {
                    mContentType = ProxyRequest.ContentType.MULTI_PART;
                } else if (annotation instanceof ExternalRequest) {
                    mExternalRequest = true;
                }
            }
            // For Call<String>, mReturnClass is the raw Call class and mReturnType is String. A
            // return type that is not parameterized gives Object.class. Only the first type
            // argument is kept.
            mReturnClass = mServiceMethod.getReturnType();
            Type generic = mServiceMethod.getGenericReturnType();
            mReturnType = generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;

            // There is one array per declared parameter, even when that parameter has no
            // annotations, so the indexes line up with args in toRequest.
            Annotation[][] parameterAnnotations = mServiceMethod.getParameterAnnotations();
            mHandlers = new ParameterHandler<?>[parameterAnnotations.length];
            for (int i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation annotation : parameterAnnotations[i]) {
                    ParameterHandler<?> handler = parseParameter(annotation);
                    // The null check stops an unrelated annotation, such as a nullability marker,
                    // from clearing a handler found earlier. When a parameter has two known
                    // annotations, the one visited last wins.
                    if (handler != null) {
                        mHandlers[i] = handler;
                    }
                }
            }
            return new ServiceMethod(this);
        }

        private static ParameterHandler<?> parseParameter(Annotation annotation) {
            if (annotation instanceof Param) {
                return new ParameterHandler.Param<>(((Param) annotation).value());
            } else if (annotation instanceof ParamMap) {
                return new ParameterHandler.ParamMap();
            } else if (annotation instanceof Header) {
                return new ParameterHandler.Header();
            } else if (annotation instanceof Encrypt) {
                return new ParameterHandler.Encrypt();
            } else if (annotation instanceof Url) {
                return new ParameterHandler.Url();
            } else if (annotation instanceof Convert) {
                return new ParameterHandler.Convert();
            } else if (annotation instanceof JsonBody) {
                return new ParameterHandler.PostJson();
            }
            return null;
        }

        private static String emptyToNull(String value) {
            return value == null || value.isEmpty() ? null : value;
        }
    }
}
