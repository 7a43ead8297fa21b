package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in server: calls the main tabs make when they open: the conversation lists and the work-order
 * counts (the queue count and the IM dashboard are in ChatApi and MonitorApi).
 */
final class MainTabsApi {
    private MainTabsApi() {
    }

    static void register(Router r, Store s) {
        r.get("im/session/my", q -> {
            long me = q.userId();
            return page(q, s.filter("sessions", o -> "CHATTING".equals(AccountApi.str(o, "status"))
                    && o.has("userId") && o.get("userId").getAsLong() == me));
        });

        r.get("im/session/all", q -> page(q, s.filter("sessions", o -> "CHATTING".equals(AccountApi.str(o, "status")))));

        r.get("workflow/my-order/count", q -> {
            String me = String.valueOf(q.userId());
            JsonObject out = new JsonObject();
            out.addProperty("suspendedCount", s.filter("workOrders", o -> is(o, "SUSPENDED") && me.equals(AccountApi.str(o, "assignee"))).size());
            out.addProperty("activeCount", s.filter("workOrders", o -> is(o, "ACTIVE") && me.equals(AccountApi.str(o, "assignee"))).size());
            out.addProperty("finishedCount", s.filter("workOrders", o -> is(o, "FINISHED") && me.equals(AccountApi.str(o, "assignee"))).size());
            out.addProperty("pendingCount", s.filter("workOrders", o -> is(o, "POOL")).size());
            return out;
        });
    }

    private static boolean is(JsonObject order, String state) {
        return state.equals(AccountApi.str(order, "state"));
    }

    /** Newest updatedTime first, then the asked page. */
    private static JsonArray page(Req q, List<JsonObject> rows) {
        rows.sort((a, b) -> Long.compare(time(b), time(a)));
        JsonArray all = new JsonArray();
        for (JsonObject o : rows) all.add(o);
        return Store.page(all, q.queryInt("page", 1), q.queryInt("size", 20));
    }

    private static long time(JsonObject o) {
        return o.has("updatedTime") ? o.get("updatedTime").getAsLong() : 0;
    }
}
