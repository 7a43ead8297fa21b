// Stand-in for OkGo (com.lzy.okgo), which is not served.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ordered set of header names and values. */
public class HttpHeaders {
    final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        headers.put(key, value);
    }

    public void putAll(HttpHeaders other) {
        headers.putAll(other.headers);
    }

    public Map<String, String> asMap() {
        return headers;
    }
}
