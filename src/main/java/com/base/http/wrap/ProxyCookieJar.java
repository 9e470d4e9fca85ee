/*
 * Supplies OkHttp with cookies from a CookieCache, converting through OkHttpCookieMapper both
 * ways. Each method is synchronized on the jar, since OkHttp may call it from several threads and
 * SetCookieCache has no locking.
 */
package com.base.http.wrap;

import com.base.http.cookie.CookieCache;
import com.base.http.cookie.CookieWrapper;
import com.base.http.cookie.SetCookieCache;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProxyCookieJar implements CookieJar {

    private CookieCache mCache;
    private OkHttpCookieMapper mMapper;

    public ProxyCookieJar() {
        mCache = new SetCookieCache();
        mMapper = new OkHttpCookieMapper();
    }

    public ProxyCookieJar(CookieCache mCache) {
        this.mCache = mCache;
        mMapper = new OkHttpCookieMapper();
    }

    private boolean isCookieExpired(Cookie cookie) {
        // Compares epoch milliseconds: a cookie with expiresAt 1000 is expired once the clock
        // reads 1001.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    public synchronized void clear() {
        mCache.clear();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        // 从内存中返回相应的cookies信息
        List<Cookie> cookies = new ArrayList<>();
        Iterator<CookieWrapper> iterator = mCache.iterator();
        while (iterator.hasNext()) {
            CookieWrapper next = iterator.next();
            Cookie cookie = mMapper.transform(next);
            // 判断是否过期，过期的剔除
            if (isCookieExpired(cookie)) {
                // Expired cookies are evicted lazily, through the iterator, whenever cookies are
                // loaded.
                iterator.remove();
            }
            // 判断此cookie是否可用于此次请求
            else if (cookie.matches(url))
                cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A cookie with an existing entry's identity replaces it; expired ones are stored too and
        // dropped on the next load.
        mCache.addAll(mMapper.transform2WrapperList(cookies));
    }
}
