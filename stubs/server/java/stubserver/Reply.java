// Server stand-in: an answer of a handler, either the JSON envelope or raw bytes.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Reply {
    final int code;
    final String msg;
    final Object data;
    final int status;
    final String contentType;
    final byte[] bytes;

    private Reply(int code, String msg, Object data, int status, String contentType, byte[] bytes) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static Reply ok(Object data) {
        return new Reply(1, "", data, 200, null, null);
    }

    public static Reply fail(int code, String msg) {
        return new Reply(code, msg, null, 200, null, null);
    }

    public static Reply raw(int status, String contentType, byte[] bytes) {
        return new Reply(0, null, null, status, contentType, bytes);
    }

    /** The envelope as JSON text, data serialised with the store's Gson. */
    String envelope(Store store) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg == null ? "" : msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : store.gson.toJsonTree(data));
        return store.gsonNulls.toJson(o);
    }
}
