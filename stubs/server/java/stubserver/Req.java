// Server stand-in: one HTTP request as a handler sees it.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
    private final String method;
    private final String path;
    private final Map<String, List<String>> headers;
    private final byte[] raw;
    private final Store store;
    final Map<String, String> pathParams = new HashMap<>();
    private final Map<String, String> query;
    private Map<String, Upload> files;
    private JsonObject json;

    Req(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] raw, Store store) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.raw = raw;
        this.store = store;
        this.query = parseUrlEncoded(rawQuery);
    }

    public String method() { return method; }

    public String path() { return path; }

    public String pathParam(String name) { return pathParams.get(name); }

    public long pathLong(String name) {
        try {
            return Long.parseLong(pathParams.get(name));
        } catch (RuntimeException e) {
            throw new Fail(20002, "bad path parameter " + name);
        }
    }

    public String query(String name) { return query.get(name); }

    public int queryInt(String name, int def) { return (int) queryLong(name, def); }

    public long queryLong(String name, long def) {
        String v = query.get(name);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(20002, "bad parameter " + name + "=" + v);
        }
    }

    public String body() { return new String(raw, StandardCharsets.UTF_8); }

    /** The body as a JSON object; an empty object when the body is none or not an object. */
    public JsonObject json() {
        if (json == null) {
            try {
                json = new JsonParser().parse(body()).getAsJsonObject();
            } catch (RuntimeException e) {
                json = new JsonObject();
            }
        }
        return json;
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
        }
        return null;
    }

    public String token() { return header("access_token"); }

    /** The signed-in user's record; Fail 20010 when the token is missing or unknown. */
    public JsonObject user() {
        Long id = store.userIdOf(token());
        JsonObject u = id == null ? null : store.user(id);
        if (u == null) throw new Fail(20010, "登录已失效，请重新登录");
        return u;
    }

    public long userId() { return user().get("_id").getAsLong(); }

    /** The signed-in user, who must be an admin (role 1); Fail 10003 otherwise. */
    public JsonObject admin() {
        JsonObject u = user();
        if (u.get("roleId").getAsInt() != 1) throw new Fail(10003, "没有权限");
        return u;
    }

    /** A file part of a multipart body, or null. */
    public Upload file(String name) {
        if (files == null) {
            files = new LinkedHashMap<>();
            String type = String.valueOf(header("Content-Type"));
            int b = type.indexOf("boundary=");
            if (type.startsWith("multipart/") && b >= 0) {
                String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
                parseMultipart(("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return files.get(name);
    }

    private void parseMultipart(byte[] delim) {
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(raw, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, next - 2)); // CRLF before next
            String name = headParam(head, "name"), filename = headParam(head, "filename"), ctype = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
            }
            if (name != null && filename != null) files.put(name, new Upload(filename, ctype, data));
            pos = next;
        }
    }

    private static String headParam(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                m.put(k, v);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                m.put(pair, "");
            }
        }
        return m;
    }
}
