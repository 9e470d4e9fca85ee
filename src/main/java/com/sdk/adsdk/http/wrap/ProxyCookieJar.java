/*
 * Implements OkHttp's CookieJar over a CookieCache: cookies from each response are converted to
 * wrappers and stored, and before each request the cache is scanned, expired entries removed and
 * URL-matching ones returned. Every public operation is synchronized on the jar, since OkHttp may
 * call it from several threads and the default SetCookieCache is a plain HashSet.
 */
package com.sdk.adsdk.http.wrap;

import com.sdk.adsdk.http.cookie.CookieCache;
import com.sdk.adsdk.http.cookie.CookieWrapper;
import com.sdk.adsdk.http.cookie.SetCookieCache;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 *     desc   : 封装的Cookie替换器，缺省为设置
 * </pre>
 */

public class ProxyCookieJar implements CookieJar {

    private CookieCache mCache;
    private OkHttpCookieMapper mMapper;

    public ProxyCookieJar(CookieCache cache) {
        this.mCache = cache;
        this.mMapper = new OkHttpCookieMapper();
    }

    public ProxyCookieJar() {
        this.mCache = new SetCookieCache();
        this.mMapper = new OkHttpCookieMapper();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The URL is ignored; every cookie OkHttp parsed from the response is stored.
        mCache.addAll(mMapper.transform2WrapperList(cookies));
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matchCookies = new ArrayList<>();
        Iterator<CookieWrapper> iterator = mCache.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = mMapper.transform(iterator.next());
            // Expiry is checked before matching, so a cookie with expiresAt 1000 read at time 2000
            // is removed through the iterator even if it matches; the cache's iterator must
            // support remove.
            if (isCookieExpired(cookie)) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                matchCookies.add(cookie);
            }
        }
        return matchCookies;
    }

    private boolean isCookieExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * 剔除全部cookie
     */
    public synchronized void clear() {
        mCache.clear();
    }
}
