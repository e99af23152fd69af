/*
 * Stand-in for the PersistentCookieJar library's persistor (see PersistentCookieJar): each cookie
 * is kept in its own SharedPreferences file as its Set-Cookie text.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public final class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    /**
     * Each value here is a URL line followed by the Set-Cookie text, not the library's serialized
     * cookie; the library skips entries it cannot decode, while a value without a newline throws
     * here.
     */
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object stored : prefs.getAll().values()) {
            // "<scheme>://<domain>/" on the first line, the Set-Cookie text on the second
            String text = (String) stored;
            int newline = text.indexOf('\n');
            HttpUrl url = HttpUrl.parse(text.substring(0, newline));
            Cookie cookie = url == null ? null : Cookie.parse(url, text.substring(newline + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(SetCookieCache.key(cookie),
                    (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + "/\n" + cookie);
        }
        editor.commit();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.key(cookie));
        }
        editor.commit();
    }
}
