// Server stand-in: the conversation lists of the chat tab (the agent's own and all), newest first.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.Store.num;
import static stubserver.Store.str;

final class MainTabsApi {
    private MainTabsApi() {
    }

    static void register(Router r, Store s) {
        r.get("im/session/my", q -> {
            long me = q.userId();
            return page(q, s.filter("sessions", o -> "CHATTING".equals(str(o, "status")) && num(o, "userId") == me));
        });
        r.get("im/session/all", q -> page(q, s.filter("sessions", o -> "CHATTING".equals(str(o, "status")))));
    }

    /** Newest updatedTime first, then the asked page. */
    private static JsonArray page(Req q, List<JsonObject> rows) {
        rows.sort((a, b) -> Long.compare(num(b, "updatedTime"), num(a, "updatedTime")));
        JsonArray all = new JsonArray();
        for (JsonObject o : rows) all.add(o);
        return Store.page(all, q.queryInt("page", 1), q.queryInt("size", 20));
    }
}
