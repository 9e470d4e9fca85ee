/*
 * Keeps cookies in a HashSet of IdentifiableCookie, so adding a cookie with the same name, domain,
 * path and flags replaces the stored one; iteration yields the wrapped cookies and supports
 * removal.
 */
package com.sdk.adsdk.http.cookie;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <pre>
 *     desc   : 基于HashSet的Cookie存储
 * </pre>
 */

public class SetCookieCache implements CookieCache {

    private Set<IdentifiableCookie> cookies;

    public SetCookieCache() {
        cookies = new HashSet<>();
    }

    /**
     * HashSet.add keeps an existing equal element, so equal entries are removed first to let new
     * values and expiries win; within one batch, the first of two equal cookies is the one kept.
     */
    private void updateCookies(Collection<IdentifiableCookie> newCookies) {
        cookies.removeAll(newCookies);
        cookies.addAll(newCookies);
    }

    @Override
    public void addAll(Collection<CookieWrapper> cookies) {
        updateCookies(IdentifiableCookie.decorateAll(cookies));
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<CookieWrapper> iterator() {
        return new SetCookieCacheIterator();
    }

    public class SetCookieCacheIterator implements Iterator<CookieWrapper> {

        private Iterator<IdentifiableCookie> iterator;

        public SetCookieCacheIterator() {
            iterator = cookies.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public CookieWrapper next() {
            return iterator.next().getCookie();
        }

        @Override
        public void remove() {
            iterator.remove();
        }
    }
}
