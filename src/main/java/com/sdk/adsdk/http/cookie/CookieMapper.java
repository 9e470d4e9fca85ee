package com.sdk.adsdk.http.cookie;

import java.util.List;

/**
 * <pre>
 *     desc   : Cookie映射接口
 * </pre>
 */

public interface CookieMapper<T> {

    /**
     * 将原生的Cookie封装成Cookie包装器的列表对象
     */
    List<CookieWrapper> transform2WrapperList(List<T> nativeCookies);


    /**
     * 将Cookie包装器的列表对象转换成原生的Cookie的列表对象
     */
    List<T> transformList(List<CookieWrapper> wrapperCookies);

    /**
     * 将Cookie包装器解析成原生的Cookie对象
     */
    T transform(CookieWrapper wrapperCookie);


    /**
     * 将原生的Cookie解析成Cookie包装器
     */
    CookieWrapper transform2Wrapper(T wrapperCookie);

}
