// Server stand-in: maps method + path pattern ("user/pwd/{id}") under /api/v1/ to handlers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Router implements HttpHandler {
    public static final String PREFIX = "/api/v1/";

    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    public static class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        boolean open;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        /** No access_token needed for this route. */
        public Route open() {
            open = true;
            return this;
        }

        /** -1 when no match, else the number of literal segments (more literal = better). */
        int match(String method, String[] path, Req q) {
            if (!this.method.equals(method) || path.length != parts.length) return -1;
            int literal = 0;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    if (path[i].isEmpty()) return -1;
                    if (q != null) q.pathParams.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (parts[i].equals(path[i])) {
                    literal++;
                } else {
                    return -1;
                }
            }
            return literal;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    public Router(Store store) {
        this.store = store;
    }

    public Route get(String pattern, Handler h) { return add("GET", pattern, h); }

    public Route post(String pattern, Handler h) { return add("POST", pattern, h); }

    public Route put(String pattern, Handler h) { return add("PUT", pattern, h); }

    public Route delete(String pattern, Handler h) { return add("DELETE", pattern, h); }

    public Route add(String method, String pattern, Handler h) {
        Route r = new Route(method, pattern, h);
        routes.add(r);
        return r;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String full = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Reply reply;
        if (!full.startsWith(PREFIX)) {
            reply = Reply.raw(404, "text/plain", ("no route: " + method + " " + full).getBytes(StandardCharsets.UTF_8));
            System.err.println("stubserver: no route " + method + " " + full);
        } else {
            String path = full.substring(PREFIX.length());
            Req q = new Req(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body, store);
            reply = dispatch(q);
        }
        byte[] out;
        if (reply.bytes != null) {
            out = reply.bytes;
            ex.getResponseHeaders().set("Content-Type", reply.contentType == null ? "application/octet-stream" : reply.contentType);
        } else {
            out = reply.envelope(store).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply dispatch(Req q) {
        String[] path = q.path().split("/", -1);
        Route best = null;
        int bestScore = -1;
        for (Route r : routes) {
            int score = r.match(q.method(), path, null);
            if (score > bestScore) {
                best = r;
                bestScore = score;
            }
        }
        if (best == null) {
            System.err.println("stubserver: no route " + q.method() + " " + PREFIX + q.path());
            Reply r = Reply.fail(404, "no route: " + q.method() + " " + PREFIX + q.path());
            return Reply.raw(404, "application/json;charset=utf-8", r.envelope(store).getBytes(StandardCharsets.UTF_8));
        }
        best.match(q.method(), path, q);
        synchronized (store) {
            try {
                if (!best.open) q.user();
                Object result = best.handler.handle(q);
                return result instanceof Reply ? (Reply) result : Reply.ok(result);
            } catch (Fail f) {
                return Reply.fail(f.code, f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                return Reply.fail(20001, "server error: " + e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
