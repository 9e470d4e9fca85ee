/*
 * Converts between CookieWrapper and a cookie type T, singly or as lists.
 */
package com.base.http.cookie;

import java.util.List;

public interface CookieMapper<T> {

    T transform(CookieWrapper cookie);

    CookieWrapper transform2Wrapper(T cookie);

    List<CookieWrapper> transform2WrapperList(List<T> origin);

    List<T> transformList(List<CookieWrapper> origin);

}
