package com.sdk.adsdk.http.cookie;

import java.util.Collection;

/**
 * <pre>
 *     desc   : Cookie缓存接口
 * </pre>
 */
public interface CookieCache extends Iterable<CookieWrapper> {

    /**
     * 添加多个Cookie
     */
    void addAll(Collection<CookieWrapper> cookies);


    /**
     * 剔除所有的Cookie
     */
    void clear();
}
