// Stand-in for OkGo (com.lzy.okgo), which is not served.
package com.lzy.okgo.cache;

/** How responses are cached; the app uses no cache. */
public enum CacheMode {
    NO_CACHE
}
