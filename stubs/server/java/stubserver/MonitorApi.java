// Server stand-in: the monitor dashboards (IM and work orders, overall and per agent), computed from the data:
// sessions, messages, workOrders, users and statusHistory. Rates are percentages, durations ms.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static stubserver.Store.bool;
import static stubserver.Store.num;
import static stubserver.Store.str;

final class MonitorApi {
    private MonitorApi() {
    }

    static void register(Router r, Store s) {
        r.get("data/im/home/stats", q -> imStats(s));
        r.get("data/im/home/user/stats", q -> {
            observe(s);
            JsonArray out = new JsonArray();
            for (JsonObject u : agents(s)) out.add(imAgent(s, u));
            return out;
        });
        r.get("data/workorder/home/stats", q -> orderStats(s));
        r.get("data/workorder/home/user/stats", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : agents(s)) out.add(orderAgent(s, u));
            return out;
        });
    }

    /** Records a status change of an agent (other modules may call it when they change "status"). */
    static void statusChanged(Store s, long userId, int status) {
        JsonObject e = new JsonObject();
        e.addProperty("userId", userId);
        e.addProperty("status", status);
        e.addProperty("time", Store.now());
        s.list("statusHistory").add(e);
    }

    /** Any user whose status differs from the last one recorded gets a history entry now. */
    private static void observe(Store s) {
        for (JsonObject u : s.filter("users", o -> true)) {
            long id = num(u, "_id");
            int status = (int) num(u, "status");
            JsonObject last = null;
            for (JsonObject e : history(s, id)) last = e;
            if (last == null || num(last, "status") != status) statusChanged(s, id, status);
        }
    }

    // ---- IM ----

    private static JsonObject imStats(Store s) {
        long now = Store.now();
        List<JsonObject> sessions = s.filter("sessions", o -> true);
        int waiting = 0, chatting = 0, replied = 0, noReply = 0, evaluated = 0, satisfied = 0, ended = 0;
        long waitSum = 0, waitCount = 0, sessionSum = 0, sessionCount = 0;
        for (JsonObject o : sessions) {
            String status = str(o, "status");
            long created = num(o, "createTime");
            if ("QUEUEING".equals(status)) {
                waiting++;
                if (created > 0) {
                    waitSum += now - created;
                    waitCount++;
                }
                continue;
            }
            if ("CHATTING".equals(status)) chatting++;
            if (num(o, "acceptTime") > 0 && created > 0) {
                waitSum += num(o, "acceptTime") - created;
                waitCount++;
            }
            if (agentReplied(s, o)) replied++;
            else noReply++;
            if (!"CHATTING".equals(status)) {
                ended++;
                long start = num(o, "acceptTime") > 0 ? num(o, "acceptTime") : created;
                if (num(o, "endTime") > 0 && start > 0) {
                    sessionSum += num(o, "endTime") - start;
                    sessionCount++;
                }
            }
            if (bool(o, "evaluated")) {
                evaluated++;
                if (isSatisfied(o)) satisfied++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalSession", sessions.size());
        out.addProperty("totalWaiting", waiting);
        out.addProperty("totalChatting", chatting);
        out.addProperty("currentUsers", online(s));
        out.addProperty("totalReply", replied);
        out.addProperty("totalNoReply", noReply);
        out.addProperty("replyRate", rate(replied, replied + noReply));
        out.addProperty("avgWaitingTime", waitCount == 0 ? 0 : waitSum / waitCount);
        out.addProperty("avgSessionTime", sessionCount == 0 ? 0 : sessionSum / sessionCount);
        out.addProperty("totalEvaluate", evaluated);
        out.addProperty("totalSatisfaction", satisfied);
        out.addProperty("satisfactionRate", rate(satisfied, evaluated));
        out.addProperty("evaluateRate", rate(evaluated, ended));
        return out;
    }

    private static JsonObject imAgent(Store s, JsonObject u) {
        long id = num(u, "_id");
        long now = Store.now();
        List<JsonObject> mine = s.filter("sessions", o -> num(o, "userId") == id && !"QUEUEING".equals(str(o, "status")));
        int chatting = 0, evaluated = 0, satisfied = 0;
        for (JsonObject o : mine) {
            if ("CHATTING".equals(str(o, "status"))) chatting++;
            if (bool(o, "evaluated")) {
                evaluated++;
                if (isSatisfied(o)) satisfied++;
            }
        }
        // time spent today in each status, from the status history
        long midnight = midnight(now);
        long[] spent = new long[5];
        long firstOnline = 0, lastChange = 0;
        List<JsonObject> history = history(s, id);
        for (int i = 0; i < history.size(); i++) {
            JsonObject e = history.get(i);
            long from = Math.max(num(e, "time"), midnight);
            long to = i + 1 < history.size() ? num(history.get(i + 1), "time") : now;
            int status = (int) num(e, "status");
            lastChange = num(e, "time");
            if (to <= from || status < 1 || status > 4) continue;
            spent[status] += to - from;
            if (status == 2 && firstOnline == 0) firstOnline = from;
        }
        long maxVisitors = num(u, "maxVisitors");
        JsonObject out = new JsonObject();
        out.addProperty("userId", id);
        out.addProperty("loginName", str(u, "loginName"));
        out.addProperty("status", num(u, "status"));
        out.addProperty("chatting", chatting);
        out.addProperty("total", mine.size());
        out.addProperty("totalEvaluate", evaluated);
        out.addProperty("totalSatisfy", satisfied);
        out.addProperty("evaluateRate", rate(evaluated, mine.size()));
        out.addProperty("utilizationRate", rate(chatting, maxVisitors));
        out.addProperty("loginTime", spent[2] + spent[3] + spent[4]);
        out.addProperty("onlineTime", spent[2]);
        out.addProperty("suspendTime", spent[3]);
        out.addProperty("littleRestTime", spent[4]);
        out.addProperty("statusTime", lastChange == 0 ? 0 : now - lastChange);
        out.addProperty("firstOnlineTime", firstOnline);
        return out;
    }

    /** An agent (or the system on its behalf) wrote at least one message in the session. */
    private static boolean agentReplied(Store s, JsonObject session) {
        String id = str(session, "sessionId");
        for (JsonElement el : s.list("messages")) {
            JsonObject m = el.getAsJsonObject();
            if (id.equals(str(m, "sessionId")) && num(m, "msgOwnerType") == 1) return true;
        }
        return false;
    }

    // ---- work orders ----

    private static JsonObject orderStats(Store s) {
        long now = Store.now();
        List<JsonObject> orders = s.filter("workOrders", o -> true);
        int finished = 0, handling = 0, suspending = 0, untreated = 0, evaluated = 0, satisfied = 0;
        long waitSum = 0, waitCount = 0, handleSum = 0, handleCount = 0, finishSum = 0, finishCount = 0;
        for (JsonObject o : orders) {
            String state = str(o, "state");
            long created = num(o, "createTime"), assigned = num(o, "assignTime"), done = num(o, "finishTime");
            if ("FINISHED".equals(state)) finished++;
            else if ("ACTIVE".equals(state)) handling++;
            else if ("SUSPENDED".equals(state)) suspending++;
            else if ("POOL".equals(state)) untreated++;
            if (created > 0 && (assigned > 0 || "POOL".equals(state))) {
                waitSum += (assigned > 0 ? assigned : now) - created;
                waitCount++;
            }
            if ("FINISHED".equals(state) && done > 0) {
                if (assigned > 0) {
                    handleSum += done - assigned;
                    handleCount++;
                }
                if (created > 0) {
                    finishSum += done - created;
                    finishCount++;
                }
            }
            if (bool(o, "evaluated")) {
                evaluated++;
                if (isSatisfied(o)) satisfied++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalSession", orders.size());
        out.addProperty("currentUsers", online(s));
        out.addProperty("totalFinished", finished);
        out.addProperty("totalHandling", handling);
        out.addProperty("totalSuspending", suspending);
        out.addProperty("totalUntreated", untreated);
        out.addProperty("satisfactionRate", rate(satisfied, evaluated));
        out.addProperty("evaluateRate", rate(evaluated, finished));
        out.addProperty("avgWaitingTime", waitCount == 0 ? 0 : waitSum / waitCount);
        out.addProperty("avgHandlingTime", handleCount == 0 ? 0 : handleSum / handleCount);
        out.addProperty("avgFinishedTime", finishCount == 0 ? 0 : finishSum / finishCount);
        return out;
    }

    private static JsonObject orderAgent(Store s, JsonObject u) {
        long id = num(u, "_id");
        String me = String.valueOf(id);
        int total = 0, finished = 0, handling = 0, suspending = 0, out = 0, submitted = 0, evaluated = 0, satisfied = 0;
        long handleSum = 0, handleCount = 0;
        for (JsonObject o : s.filter("workOrders", o -> true)) {
            String state = str(o, "state");
            if (!me.equals(str(o, "assignee"))) {
                if (listHas(o, "formerAssignees", me)) out++;
                continue;
            }
            total++;
            if ("FINISHED".equals(state)) {
                finished++;
                if (num(o, "finishTime") > 0 && num(o, "assignTime") > 0) {
                    handleSum += num(o, "finishTime") - num(o, "assignTime");
                    handleCount++;
                }
            } else if ("ACTIVE".equals(state)) {
                handling++;
            } else if ("SUSPENDED".equals(state)) {
                suspending++;
            }
            if (bool(o, "userSubmit")) submitted++;
            if (bool(o, "evaluated")) {
                evaluated++;
                if (isSatisfied(o)) satisfied++;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", id);
        row.addProperty("loginName", str(u, "loginName"));
        row.addProperty("total", total);
        row.addProperty("finished", finished);
        row.addProperty("handling", handling);
        row.addProperty("suspending", suspending);
        row.addProperty("out", out);
        row.addProperty("totalUserSubmit", submitted);
        row.addProperty("avgHandlingTime", handleCount == 0 ? 0 : handleSum / handleCount);
        row.addProperty("satisfactionRate", rate(satisfied, evaluated));
        return row;
    }

    // ---- helpers ----

    private static int online(Store s) {
        int n = 0;
        for (JsonObject u : agents(s)) if (num(u, "status") == 2) n++;
        return n;
    }

    private static List<JsonObject> agents(Store s) {
        return s.filter("users", Store::isAgent);
    }

    private static List<JsonObject> history(Store s, long userId) {
        List<JsonObject> out = new ArrayList<>(s.filter("statusHistory", e -> num(e, "userId") == userId));
        out.sort((a, b) -> Long.compare(num(a, "time"), num(b, "time")));
        return out;
    }

    /** A visitor's evaluation counts as satisfied when "satisfied" is true or "satisfaction" (1-5) is 4 or more. */
    private static boolean isSatisfied(JsonObject o) {
        return bool(o, "satisfied") || num(o, "satisfaction") >= 4;
    }

    private static double rate(long part, long whole) {
        return whole <= 0 ? 0 : Math.round(part * 10000.0 / whole) / 100.0;
    }

    private static long midnight(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static boolean listHas(JsonObject o, String key, String value) {
        if (!o.has(key) || !o.get(key).isJsonArray()) return false;
        for (JsonElement e : o.getAsJsonArray(key)) {
            if (value.equals(e.getAsString())) return true;
        }
        return false;
    }
}
