/*
 * Gives CookieWrapper an identity for hash-based sets in which value and expiry play no part, so a
 * cookie that differs only in those counts as the same entry. SetCookieCache keeps these wrappers
 * in a HashSet and unwraps them with getCookie during iteration.
 */
package com.base.http.cookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *
 * cookie的包装类；
 * 两个{@link CookieWrapper}通过此类包装后，name、domain、path、secure、hostOnly都相同即视为相同的cookie
 * */
class IdentifiableCookie {

    private CookieWrapper cookie;

    public IdentifiableCookie(CookieWrapper cookie) {
        this.cookie = cookie;
    }

    /**
     * 包装cookie集合
     * @param cookies cookies
     * @return 包装列表
     * */
    public static List<IdentifiableCookie> decorateAll(Collection<CookieWrapper> cookies){
        // Sized to the input and filled in iteration order; duplicates survive here and only
        // collapse once added to a set.
        List<IdentifiableCookie> identifiableCookies = new ArrayList<>(cookies.size());
        for (CookieWrapper cookie : cookies) {
            identifiableCookies.add(new IdentifiableCookie(cookie));
        }
        return identifiableCookies;
    }

    @Override
    public boolean equals(Object other) {
        // Also rejects null, since instanceof is false for null.
        if (!(other instanceof IdentifiableCookie)) return false;
        IdentifiableCookie that = (IdentifiableCookie) other;
        return that.cookie.name().equals(cookie.name())
                && that.cookie.domain().equals(cookie.domain())
                && that.cookie.path().equals(cookie.path())
                && that.cookie.secure() == cookie.secure()
                && that.cookie.hostOnly() == cookie.hostOnly();
    }

    public CookieWrapper getCookie() {
        return cookie;
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields equals compares, so equal wrappers always hash alike; at its
        // step a secure flag adds 0 and an insecure one adds 1.
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        hash = 31 * hash + (cookie.secure() ? 0 : 1);
        hash = 31 * hash + (cookie.hostOnly() ? 0 : 1);
        return hash;
    }
}
