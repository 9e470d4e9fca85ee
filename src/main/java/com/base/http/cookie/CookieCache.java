/*
 * Iterable cookie store that can be bulk-filled and emptied.
 */
package com.base.http.cookie;

import java.util.Collection;

public interface CookieCache extends Iterable<CookieWrapper> {

    void addAll(Collection<CookieWrapper> cookies);

    void clear();

}
