/*
 * Feeds SetCookieCache two batches of host-only cookies built by cookie(), then reads back
 * everything it holds.
 */
package com.base.http.cookie;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SetCookieCacheTest {

    private static CookieWrapper cookie(String name, String value, String domain) {
        return new CookieWrapper() {
            // Each test cookie expires at Long.MAX_VALUE and uses path /, so the cookies differ
            // only in name, value and domain.
            public long expiresAt() { return Long.MAX_VALUE; }
            public String domain() { return domain; }
            public String path() { return "/"; }
            public String name() { return name; }
            public String value() { return value; }
            public boolean secure() { return false; }
            public boolean httpOnly() { return false; }
            public boolean hostOnly() { return true; }
            public boolean persistent() { return true; }
        };
    }

    @Test
    public void aNewerCookieReplacesItsOldValueAndOtherHostsKeepTheirs() {
        SetCookieCache cache = new SetCookieCache();
        cache.addAll(Arrays.asList(cookie("sid", "old", "a.test"), cookie("sid", "b", "b.test")));
        // The second batch carries only the a.test cookie, so b.test's cookie must survive
        // untouched.
        cache.addAll(Arrays.asList(cookie("sid", "new", "a.test")));

        List<String> kept = new ArrayList<>();
        for (CookieWrapper c : cache) kept.add(c.domain() + "=" + c.value());
        // The list is sorted before comparing, so the test does not depend on the cache's
        // iteration order.
        kept.sort(null);
        assertEquals(Arrays.asList("a.test=new", "b.test=b"), kept);
    }
}
