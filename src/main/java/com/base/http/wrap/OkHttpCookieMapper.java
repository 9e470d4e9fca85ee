/*
 * ProxyCookieJar uses transform2WrapperList when saving response cookies and transform when
 * loading them for a request.
 */
package com.base.http.wrap;

import com.base.http.cookie.CookieMapper;
import com.base.http.cookie.CookieWrapper;
import com.base.http.cookie.ProxyCookie;

import okhttp3.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link CookieWrapper} {@link Cookie}映射
 * 将私有cookie {@link ProxyCookie}与 okhttp cookie {@link Cookie}相互映射
 *
 * */
public class OkHttpCookieMapper implements CookieMapper<Cookie> {
    @Override
    public List<CookieWrapper> transform2WrapperList(List<Cookie> origin) {
        // A null list yields an empty list rather than null; elements are mapped in order, one for
        // one.
        List<CookieWrapper> list = new ArrayList<>();
        if (origin != null) {
            for (Cookie cookie : origin) {
                list.add(transform2Wrapper(cookie));
            }
        }
        return list;
    }

    @Override
    public List<Cookie> transformList(List<CookieWrapper> origin) {
        List<Cookie> list = new ArrayList<>();
        if (origin != null) {
            for (CookieWrapper cookie : origin) {
                list.add(transform(cookie));
            }
        }
        return list;
    }

    @Override
    public Cookie transform(CookieWrapper cookie) {
        // Only name, value, domain, path, expiry, httpOnly and secure are copied; other
        // CookieWrapper flags are not set on the builder.
        final Cookie.Builder builder = new Cookie.Builder();
        // A null cookie leaves the builder empty, and OkHttp's Cookie.Builder will not build
        // without name, value and domain.
        if (cookie != null) {
            builder.name(cookie.name())
                    .value(cookie.value())
                    .domain(cookie.domain())
                    .path(cookie.path())
                    .expiresAt(cookie.expiresAt());
            if (cookie.httpOnly()) {
                builder.httpOnly();
            }
            if (cookie.secure()) {
                builder.secure();
            }
        }
        return builder.build();
    }

    @Override
    public CookieWrapper transform2Wrapper(Cookie cookie) {
        // Mirrors transform field for field, so a round trip keeps exactly the seven copied
        // fields.
        ProxyCookie.Builder builder = new ProxyCookie.Builder();
        if (cookie != null) {
            builder.name(cookie.name())
                    .value(cookie.value())
                    .domain(cookie.domain())
                    .path(cookie.path())
                    .expiresAt(cookie.expiresAt());
            if (cookie.httpOnly()) {
                builder.httpOnly();
            }
            if (cookie.secure()) {
                builder.secure();
            }
        }
        return builder.build();
    }
}
