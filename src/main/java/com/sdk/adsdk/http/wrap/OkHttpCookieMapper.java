package com.sdk.adsdk.http.wrap;

import com.sdk.adsdk.http.cookie.CookieMapper;
import com.sdk.adsdk.http.cookie.CookieWrapper;
import com.sdk.adsdk.http.cookie.ProxyCookie;

import fc.o_2;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : OkHttp3.0Cookie的封装
 * </pre>
 */

public class OkHttpCookieMapper implements CookieMapper<o_2> {

    /**
     * A null list yields an empty list, never null.
     */
    @Override
    public List<CookieWrapper> transform2WrapperList(List<o_2> nativeCookies) {
        List<CookieWrapper> proxyCookies = new ArrayList<>();
        if (nativeCookies != null) {
            for (o_2 cookie : nativeCookies) {
                proxyCookies.add(transform2Wrapper(cookie));
            }
        }
        return proxyCookies;
    }

    /**
     * A null list yields an empty list, never null.
     */
    @Override
    public List<o_2> transformList(List<CookieWrapper> wrapperCookies) {
        List<o_2> nativeCookies = new ArrayList<>();
        if (wrapperCookies != null) {
            for (CookieWrapper cookie : wrapperCookies) {
                nativeCookies.add(transform(cookie));
            }
        }
        return nativeCookies;
    }

    /**
     * Copies name, value, domain, path, expiry, httpOnly and secure only; persistent and hostOnly
     * from the wrapper are not passed on.
     */
    @Override
    public o_2 transform(CookieWrapper wrapperCookie) {
        o_2.a_2 builder = new o_2.a_2();
        if (wrapperCookie != null) {
            builder.f(wrapperCookie.name()).i(wrapperCookie.value()).b(wrapperCookie.domain()).g(wrapperCookie.path()).d(wrapperCookie.expiresAt());
            if (wrapperCookie.httpOnly()) {
                builder.e();
            }
            if (wrapperCookie.secure()) {
                builder.h();
            }
        }
        return builder.a();

    }

    /**
     * Mirror of transform: hostOnly and persistent are not read from the native cookie.
     */
    @Override
    public CookieWrapper transform2Wrapper(o_2 nativeCookie) {

        ProxyCookie.Builder builder = new ProxyCookie.Builder();
        if (nativeCookie != null) {
            builder.name(nativeCookie.j()).value(nativeCookie.o()).domain(nativeCookie.e()).path(nativeCookie.k()).expiresAt(nativeCookie.f());
            if (nativeCookie.h()) {
                builder.httpOnly();
            }
            if (nativeCookie.m()) {
                builder.secure();
            }
        }
        return builder.build();
    }
}
