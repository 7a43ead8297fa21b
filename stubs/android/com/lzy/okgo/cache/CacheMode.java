// Stand-in for OkGo (com.lzy.okgo.cache.CacheMode): how answers are cached; the app caches none.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
