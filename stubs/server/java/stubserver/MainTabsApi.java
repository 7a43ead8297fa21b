package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in server: first versions of the calls the main tabs make when they open (queue count,
 * conversation lists, work-order counts, IM dashboard). Area modules registered later replace them.
 */
final class MainTabsApi {
    private MainTabsApi() {
    }

    static void register(Router r, Store s) {
        r.get("im/session/queue", q -> s.filter("sessions", o -> "QUEUEING".equals(AccountApi.str(o, "status"))).size());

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

        r.get("data/im/home/stats", q -> {
            JsonObject out = new JsonObject();
            out.addProperty("totalSession", s.list("sessions").size());
            out.addProperty("totalWaiting", s.filter("sessions", o -> "QUEUEING".equals(AccountApi.str(o, "status"))).size());
            out.addProperty("totalChatting", s.filter("sessions", o -> "CHATTING".equals(AccountApi.str(o, "status"))).size());
            out.addProperty("currentUsers", s.filter("users", o -> o.get("status").getAsInt() == 2).size());
            for (String k : new String[]{"totalReply", "totalNoReply", "avgSessionTime", "avgWaitingTime", "totalEvaluate",
                    "totalSatisfaction", "satisfactionRate", "replyRate", "evaluateRate"}) {
                out.addProperty(k, 0);
            }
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
