/*
 * Holds cookies in memory and hands them back unwrapped through its own iterator; a new cookie
 * with an existing identity replaces the stored one. No locking is done here, so ProxyCookieJar
 * calls it only from synchronized methods.
 */
package com.base.http.cookie;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * {@link CookieCache} 默认实现
 * 使用 HashSet 排除重复的cookie
 * */
public class SetCookieCache implements CookieCache {

    private Set<IdentifiableCookie> cookies = new HashSet<>();

    private void updateCookies(Collection<IdentifiableCookie> cookies) {
        // HashSet.add keeps an existing equal element, so old entries are removed first; otherwise
        // a refreshed value or expiry would be dropped.
        this.cookies.removeAll(cookies);
        this.cookies.addAll(cookies);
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
            this.iterator = cookies.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public void remove() {
            // Removes from the backing set, which ProxyCookieJar relies on to evict expired
            // cookies mid-iteration.
            iterator.remove();
        }

        @Override
        public CookieWrapper next() {
            return iterator.next().getCookie();
        }
    }

}
