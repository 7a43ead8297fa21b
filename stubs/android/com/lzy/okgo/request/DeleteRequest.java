// Stand-in for OkGo (com.lzy.okgo.request.DeleteRequest): an HTTP DELETE request.
package com.lzy.okgo.request;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.base.Request;

/**
 * No body is sent, unlike OkGo, whose DeleteRequest is a body request that takes JSON or form
 * content.
 */
public class DeleteRequest<T> extends Request<T, DeleteRequest<T>> {
    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request build(okhttp3.Request.Builder builder, Callback<T> callback) {
        return builder.delete().build();
    }
}
