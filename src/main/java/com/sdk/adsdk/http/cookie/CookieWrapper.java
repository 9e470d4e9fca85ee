/*
 * Read-only cookie fields that SetCookieCache stores and OkHttpCookieMapper converts to and from
 * OkHttp cookies.
 */
package com.sdk.adsdk.http.cookie;

/**
 * <pre>
 *     desc   : Cookie包装器接口
 * </pre>
 */
public interface CookieWrapper {
    String name();

    String value();

    long expiresAt();

    String domain();

    String path();

    boolean secure();

    boolean httpOnly();

    boolean persistent();

    boolean hostOnly();
}
