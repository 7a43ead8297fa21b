// Stand-in for OkGo (com.lzy.okgo.request.GetRequest): an HTTP GET request.
package com.lzy.okgo.request;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request build(okhttp3.Request.Builder builder, Callback<T> callback) {
        return builder.get().build();
    }
}
