/*
 * Wraps a cookie so hash-based collections compare cookies by name, domain, path, secure and
 * hostOnly; SetCookieCache relies on this so a later cookie replaces an earlier one with the same
 * identity.
 */
package com.sdk.adsdk.http.cookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <pre>
 *     desc   : Cookie存储包裹工具类
 * </pre>
 */

class IdentifiableCookie {

    private CookieWrapper cookie;

    public IdentifiableCookie(CookieWrapper cookie) {
        this.cookie = cookie;
    }

    /**
     * Builds one wrapper per element in input order, so duplicates in the input stay as separate
     * entries in the returned list.
     */
    public static List<IdentifiableCookie> decorateAll(Collection<CookieWrapper> cookies) {
        List<IdentifiableCookie> identifiableCookies = new ArrayList<>(cookies.size());
        for (CookieWrapper cookie : cookies) {
            identifiableCookies.add(new IdentifiableCookie(cookie));
        }
        return identifiableCookies;
    }

    /**
     * Value, expiry and httpOnly are left out, so two cookies that differ only in those count as
     * equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdentifiableCookie)) return false;
        IdentifiableCookie otherCookie = (IdentifiableCookie) other;
        return otherCookie.cookie.name().equals(cookie.name())
                && otherCookie.cookie.domain().equals(cookie.domain())
                && otherCookie.cookie.path().equals(cookie.path())
                && otherCookie.cookie.secure() == (cookie.secure())
                && otherCookie.cookie.hostOnly() == cookie.hostOnly();
    }

    public CookieWrapper getCookie() {
        return cookie;
    }

    /**
     * Hashes exactly the fields equals compares, so equal wrappers land in the same bucket; secure
     * and hostOnly add 0 when true and 1 when false.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        hash = 31 * hash + (cookie.secure() ? 0 : 1);
        hash = 31 * hash + (cookie.hostOnly() ? 0 : 1);
        return hash;
    }
}
