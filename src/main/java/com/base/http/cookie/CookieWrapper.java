/*
 * Read-only cookie attributes, so caching code needs no HTTP library cookie type.
 */
package com.base.http.cookie;

public interface CookieWrapper {

    long expiresAt();

    String domain();

    String path();

    String name();

    String value();

    boolean secure();

    boolean httpOnly();

    boolean hostOnly();

    boolean persistent();
}
