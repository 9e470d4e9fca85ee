/*
 * Turns a service interface into a dynamic proxy: each call to an interface method is parsed once
 * into a ServiceMethod, cached, and then turned into a request object from the call's arguments.
 * It also holds the process-wide debug-log flag and the check for a 200 response code.
 */
package com.sdk.adsdk.http;

import com.sdk.adsdk.http.bean.Response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdSdkHttp {

    public static final int RESPONSE_OK = 200;
    private static boolean LOG_DEBUG = false;

    private final Map<Method, ServiceMethod> mServiceMethodCache = new LinkedHashMap<>();

    public AdSdkHttp(Builder builder) {
    }

    public static boolean isLogDebug() {
        return LOG_DEBUG;
    }

    /**
     * Null responses count as failures; only code 200 passes.
     */
    public static boolean responseOK(Response response) {

        if (response != null) {

            return RESPONSE_OK == response.getCode();
        }
        return false;
    }

    /**
     * ProxyClientFactory reads this flag once, when it creates its shared client, so set it before
     * that class is first used.
     */
    public static void setLogDebug(boolean debug) {
        LOG_DEBUG = debug;
    }

    public <T> T create(final Class<T> service) {

        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
                // Object methods such as toString run against the handler itself rather than being
                // parsed as service methods.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }

                ServiceMethod serviceMethod = loadServiceMethod(method);

                return serviceMethod.toRequest(args).build();
            }
        });
    }

    private ServiceMethod loadServiceMethod(Method method) {
        synchronized (mServiceMethodCache) {

            ServiceMethod result = mServiceMethodCache.get(method);
            if (result == null) {
                result = new ServiceMethod.Builder(method).build();

                mServiceMethodCache.put(method, result);
            }
            return result;
        }
    }

    public static final class Builder {

        public AdSdkHttp build() {

            return new AdSdkHttp(this);
        }
    }
}
