// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: cookies kept in SharedPreferences, per host.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore {
    private final SharedPreferences prefs;

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    /** A new cookie replaces a stored one of the same name, domain and path. */
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = new ArrayList<>();
        for (Cookie old : stored(url)) {
            boolean replaced = false;
            for (Cookie c : cookies) {
                replaced |= c.name().equals(old.name()) && c.domain().equals(old.domain()) && c.path().equals(old.path());
            }
            if (!replaced) {
                kept.add(old);
            }
        }
        kept.addAll(cookies);
        StringBuilder sb = new StringBuilder();
        for (Cookie c : kept) {
            if (c.expiresAt() > System.currentTimeMillis()) {
                sb.append(c).append('\n');
            }
        }
        // Each host's cookies are kept as one newline-separated string of Cookie.toString lines,
        // whereas OkGo serializes every cookie on its own under a separate key.
        prefs.edit().putString(url.host(), sb.toString()).apply();
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie c : stored(url)) {
            if (c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
                result.add(c);
            }
        }
        return result;
    }

    private List<Cookie> stored(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String line : prefs.getString(url.host(), "").split("\n")) {
            Cookie c = line.isEmpty() ? null : Cookie.parse(url, line);
            if (c != null) {
                cookies.add(c);
            }
        }
        return cookies;
    }
}
