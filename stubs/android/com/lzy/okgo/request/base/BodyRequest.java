// Stand-in for OkGo (com.lzy.okgo.request.base.BodyRequest): a request with a body, a JSON text or a multipart form
// with files, built with the served OkHttp 3.
package com.lzy.okgo.request.base;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String method;
    private boolean multipart;
    private final Map<String, File> files = new LinkedHashMap<>();
    private String json;

    public BodyRequest(String url, String method) {
        super(url);
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public R isMultipart(boolean isMultipart) {
        multipart = isMultipart;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        files.put(key, file);
        return (R) this;
    }

    public R upJson(JSONObject jsonObject) {
        return upJson(jsonObject.toString());
    }

    @SuppressWarnings("unchecked")
    public R upJson(String jsonText) {
        json = jsonText;
        return (R) this;
    }

    @Override
    protected okhttp3.Request build(okhttp3.Request.Builder builder, Callback<T> callback) {
        RequestBody body;
        // Files or the multipart flag take priority over upJson text here; OkGo does the opposite
        // and sends the JSON text once one is set.
        if (multipart || !files.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, File> e : files.entrySet()) {
                File file = e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                form.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            }
            body = form.build();
        } else if (json != null) {
            body = RequestBody.create(JSON, json);
        } else {
            body = new FormBody.Builder().build();
        }
        return builder.method(method, new ProgressBody(body, callback)).build();
    }

    /** Passes the body through and tells the callback each time a part of it has been written. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Callback<?> callback;

        ProgressBody(RequestBody body, Callback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            BufferedSink reporting = Okio.buffer(new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // This reports on every write with an empty Progress, while OkGo fills in
                    // sizes, fraction and speed and spaces out its reports.
                    runOnMain(() -> callback.uploadProgress(new Progress()));
                }
            });
            body.writeTo(reporting);
            reporting.flush();
        }
    }
}
