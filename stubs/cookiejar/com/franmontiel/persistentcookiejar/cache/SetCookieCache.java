/*
 * Stand-in for the PersistentCookieJar library's cookie cache (see PersistentCookieJar): the
 * cookies in memory, one per scheme, domain, path and name, a newer one replacing an older one.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public final class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SetCookieCache() {
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    /** Same key as the preferences use: scheme, domain, path and name. */
    public static String key(Cookie cookie) {
        // Unlike the library, which also compares hostOnly, this stub gives host-only and domain
        // cookies one shared key.
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }
}
