// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the cache modes the app uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only; nothing is cached. */
    NO_CACHE,
    /** The cached body (if any) is delivered first, then the network answer, which is cached. */
    FIRST_CACHE_THEN_REQUEST
}
