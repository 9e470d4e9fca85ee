/*
 * Converts cookies both ways between OkHttp's Cookie and ProxyCookie wrappers, field by field, for
 * ProxyCookieJar. Both list methods return a new list, empty for null input, with one converted
 * element per input element in the same order.
 */
package com.sdk.adsdk.http.wrap;

import com.sdk.adsdk.http.cookie.CookieMapper;
import com.sdk.adsdk.http.cookie.CookieWrapper;
import com.sdk.adsdk.http.cookie.ProxyCookie;

import okhttp3.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : OkHttp3.0Cookie的封装
 * </pre>
 */

public class OkHttpCookieMapper implements CookieMapper<Cookie> {

    @Override
    public List<CookieWrapper> transform2WrapperList(List<Cookie> nativeCookies) {
        List<CookieWrapper> proxyCookies = new ArrayList<>();
        if (nativeCookies != null) {
            for (Cookie cookie : nativeCookies) {
                proxyCookies.add(transform2Wrapper(cookie));
            }
        }
        return proxyCookies;
    }

    @Override
    public List<Cookie> transformList(List<CookieWrapper> wrapperCookies) {
        List<Cookie> nativeCookies = new ArrayList<>();
        if (wrapperCookies != null) {
            for (CookieWrapper cookie : wrapperCookies) {
                // Each wrapper goes through transform, so list conversion copies fields exactly as
                // single conversion does.
                nativeCookies.add(transform(cookie));
            }
        }
        return nativeCookies;
    }

    /**
     * Copies name, value, domain, path, expiry, httpOnly and secure; hostOnly and persistent are
     * not read, and domain() produces an OkHttp cookie that is not host-only.
     */
    @Override
    public Cookie transform(CookieWrapper wrapperCookie) {
        Cookie.Builder builder = new Cookie.Builder();
        if (wrapperCookie != null) {
            builder.name(wrapperCookie.name()).value(wrapperCookie.value()).domain(wrapperCookie.domain()).path(wrapperCookie.path()).expiresAt(wrapperCookie.expiresAt());
            if (wrapperCookie.httpOnly()) {
                builder.httpOnly();
            }
            if (wrapperCookie.secure()) {
                builder.secure();
            }
        }
        return builder.build();

    }

    /**
     * Copies the same seven fields into a ProxyCookie.Builder; OkHttp's hostOnly and persistent
     * flags are not passed on.
     */
    @Override
    public CookieWrapper transform2Wrapper(Cookie nativeCookie) {

        ProxyCookie.Builder builder = new ProxyCookie.Builder();
        if (nativeCookie != null) {
            builder.name(nativeCookie.name()).value(nativeCookie.value()).domain(nativeCookie.domain()).path(nativeCookie.path()).expiresAt(nativeCookie.expiresAt());
            if (nativeCookie.httpOnly()) {
                builder.httpOnly();
            }
            if (nativeCookie.secure()) {
                builder.secure();
            }
        }
        return builder.build();
    }
}
