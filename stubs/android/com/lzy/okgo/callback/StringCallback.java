// Stand-in for OkGo (com.lzy.okgo), which is not served.
package com.lzy.okgo.callback;

/** Hands on the answer's body as text. */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
