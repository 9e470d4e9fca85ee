/*
 * Turns an annotated service interface into a dynamic proxy whose calls become ready-to-run Call
 * objects. create() builds the proxy. Each non-Object method is looked up through
 * loadServiceMethod, which parses it into a ServiceMethod once and caches it. The ServiceMethod
 * then turns the call's arguments into a request, and that request's build() result is returned.
 * The static debug flag is shared by the whole process and is read by ProxyClientFactory.
 */
package com.base.http;

import com.base.http.bean.Response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseHttp {

    /**
     * 返回正常
     */
    public static final int RESPONSE_OK = 200;

    /**
     * ProxyClientFactory reads this once, when that class initializes its shared client, so
     * setLogDebug must run before the first ProxyCall is created to have any effect.
     */
    private static boolean LOG_DEBUG = false;

    /**
     * 设置debug开关
     */
    public static void setLogDebug(boolean openDebug) {
        LOG_DEBUG = openDebug;
    }

    public static boolean isLogDebug() {
        return LOG_DEBUG;
    }

    private final Map<Method, ServiceMethod> mServiceMethodCache = new LinkedHashMap<>();

    public BaseHttp(Builder builder) {
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> clz) {
        return (T)
                Proxy.newProxyInstance(
                        clz.getClassLoader(),
                        new Class[] {clz},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object... args)
                                    throws Throwable {
                                // toString, equals and hashCode are run on the invocation handler
                                // itself rather than being routed as service requests.
                                if (method.getDeclaringClass() == Object.class) {
                                    return method.invoke(this, args);
                                }

                                return loadServiceMethod(method).toRequest(args).build();
                            }
                        });
    }

    private ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod result;
        // The lookup and insertion share one lock, so each Method is parsed at most once per
        // BaseHttp instance even when several threads call it concurrently.
        synchronized (mServiceMethodCache) {
            result = mServiceMethodCache.get(method);
            if (null == result) {
                result = new ServiceMethod.Builder(method).build();
                mServiceMethodCache.put(method, result);
            }
        }
        return result;
    }

    public static boolean responseOK(Response response) {
        // A null response counts as not OK, and only code 200 counts as OK.
        return null != response && RESPONSE_OK == response.getCode();
    }

    public final static class Builder {
        public BaseHttp build() {
            return new BaseHttp(this);
        }
    }
}
