// Server stand-in: the work-order flow and counts (workflow/my-order/...). Each record of `workOrders` is one order: its process
// instance, current task (`taskId`), `state` (POOL, ACTIVE, SUSPENDED, FINISHED), `assignee` (user id as string), the
// steps of its process and the current `step`, the visitor and product `info`, its form `fields` and the flow
// `records` that every action appends to.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static stubserver.Store.bool;
import static stubserver.Store.num;
import static stubserver.Store.str;

final class WorkOrderApi {
    private WorkOrderApi() {
    }

    static void register(Router r, Store s) {
        r.get("workflow/my-order/count", q -> {
            String me = String.valueOf(q.userId());
            JsonObject out = new JsonObject();
            out.addProperty("suspendedCount", s.filter("workOrders", o -> is(o, "SUSPENDED") && me.equals(str(o, "assignee"))).size());
            out.addProperty("activeCount", s.filter("workOrders", o -> is(o, "ACTIVE") && me.equals(str(o, "assignee"))).size());
            out.addProperty("finishedCount", s.filter("workOrders", o -> is(o, "FINISHED") && me.equals(str(o, "assignee"))).size());
            out.addProperty("pendingCount", s.filter("workOrders", o -> is(o, "POOL")).size());
            return out;
        });

        r.get("workflow/my-order/claim", q -> {
            JsonObject oldest = null;
            for (JsonObject o : s.filter("workOrders", o -> is(o, "POOL"))) {
                if (oldest == null || num(o, "createTime") < num(oldest, "createTime")) oldest = o;
            }
            if (oldest == null) throw new Fail(1114, "单据池中无单据");
            give(oldest, q.user(), q.user());
            record(oldest, q.user(), "领取工单", "");
            return Store.copy(oldest, "processInstanceId", "taskId");
        });

        r.get("workflow/my-order/list", q -> {
            String assignee = q.query("assignee") != null ? q.query("assignee") : String.valueOf(q.userId());
            boolean pool = "true".equals(q.query("isPool"));
            String state = pool ? "POOL" : "false".equals(q.query("active")) ? "SUSPENDED" : "ACTIVE";
            List<JsonObject> rows = s.filter("workOrders", o -> is(o, state) && (pool || assignee.equals(str(o, "assignee"))));
            rows.sort((a, b) -> Long.compare(num(a, "createTime"), num(b, "createTime")));
            JsonArray all = new JsonArray();
            for (JsonObject o : rows) all.add(listItem(o));
            int size = q.queryInt("size", 20), page = Math.max(1, q.queryInt("start", 1));
            JsonObject out = new JsonObject();
            out.addProperty("total", all.size());
            out.addProperty("size", size);
            out.addProperty("start", page);
            out.addProperty("currentPage", page);
            out.addProperty("totalPages", (all.size() + size - 1) / size);
            out.add("data", Store.page(all, page, size));
            return out;
        });

        r.get("workflow/my-order/{processInstanceId}", q -> attributes(byInstance(s, q)));
        r.get("workflow/my-order/find/{processInstanceId}", q -> list(byInstance(s, q), "fields"));
        r.get("workflow/my-order/process-instances/{processInstanceId}", q -> list(byInstance(s, q), "records"));

        r.get("workflow/my-order/has-next/{taskId}", q -> hasNext(byTask(s, q)));

        r.post("workflow/my-order/stop/{taskId}", q -> {
            JsonObject o = open(byTask(s, q));
            JsonObject body = q.json();
            String message = str(body, "message");
            if (bool(body, "stoped")) {
                o.addProperty("state", "FINISHED");
                o.addProperty("finishTime", Store.now());
                record(o, q.user(), "结束工单", message);
            } else {
                record(o, q.user(), "回复", message);
            }
            return new JsonObject();
        });

        r.post("workflow/my-order/next/{taskId}", q -> {
            JsonObject o = open(byTask(s, q));
            if (!hasNext(o)) throw new Fail(1119, "没有下一步");
            record(o, q.user(), "提交至" + stepName(o, num(o, "step") + 1), str(q.json(), "message"));
            o.addProperty("step", num(o, "step") + 1);
            o.addProperty("taskId", String.valueOf(nextTaskId(s)));
            return new JsonObject();
        });

        r.post("workflow/my-order/suspend/{taskId}", q -> {
            JsonObject o = open(byTask(s, q));
            o.addProperty("state", "SUSPENDED");
            record(o, q.user(), "挂起", str(q.json(), "message"));
            return new JsonObject();
        });

        r.get("workflow/my-order/task/{taskId}/users", q -> {
            byTask(s, q);
            JsonArray out = new JsonArray();
            for (JsonObject u : s.filter("users", Store::isAgent)) out.add(Store.copy(u, "_id", "loginName"));
            return out;
        });

        r.post("workflow/my-order/assign/{taskId}/{assignee}", q -> {
            if (str(q.json(), "message").trim().isEmpty()) throw new Fail(1117, "指派评论为空");
            JsonObject o = byTask(s, q);
            JsonObject target = s.user(q.pathLong("assignee"));
            if (target == null || !Store.isAgent(target)) throw new Fail(1116, "指派人不存在");
            if (is(o, "SUSPENDED")) throw new Fail(1121, "不能指派被挂起的工单");
            if (is(o, "FINISHED")) throw new Fail(1114, "工单任务不存在");
            boolean fromPool = "true".equals(q.query("isPool"));
            if (fromPool ? !is(o, "POOL") : str(o, "assignee").equals(str(target, "_id"))) {
                throw new Fail(5142, "工单已经被指派，请不要重复指派");
            }
            give(o, target, q.user());
            record(o, q.user(), "指派给" + str(target, "loginName"), str(q.json(), "message"));
            return new JsonObject();
        });
    }

    /** Hands the order to an agent: the one who had it before is kept in formerAssignees. */
    private static void give(JsonObject o, JsonObject agent, JsonObject by) {
        String former = str(o, "assignee");
        if (!former.isEmpty()) {
            if (!o.has("formerAssignees")) o.add("formerAssignees", new JsonArray());
            o.getAsJsonArray("formerAssignees").add(former);
        }
        o.addProperty("state", "ACTIVE");
        o.addProperty("assignee", str(agent, "_id"));
        o.addProperty("owner", str(by, "loginName"));
        if (num(o, "assignTime") == 0) o.addProperty("assignTime", Store.now());
    }

    private static void record(JsonObject o, JsonObject by, String name, String comments) {
        if (!o.has("records")) o.add("records", new JsonArray());
        JsonObject rec = new JsonObject();
        rec.addProperty("_id", o.getAsJsonArray("records").size() + 1);
        rec.addProperty("name", name);
        rec.addProperty("comments", comments);
        rec.addProperty("assinee", str(by, "loginName"));
        rec.addProperty("processInstanceId", str(o, "processInstanceId"));
        rec.addProperty("taskId", str(o, "taskId"));
        rec.addProperty("type", "event");
        rec.addProperty("createdTime", Store.now());
        o.getAsJsonArray("records").add(rec);
    }

    /** The order as a list row (WorkOrderAttributes, with its orderInfoDto). */
    private static JsonObject listItem(JsonObject o) {
        JsonObject dto = info(o);
        dto.addProperty("startTime", time(num(o, "createTime")));
        dto.addProperty("currentTaskId", num(o, "taskId"));
        dto.addProperty("processInstanceId", str(o, "processInstanceId"));
        JsonObject row = new JsonObject();
        row.addProperty("_id", str(o, "taskId"));
        row.addProperty("processInstanceId", str(o, "processInstanceId"));
        row.addProperty("owner", str(o, "owner"));
        row.addProperty("name", stepName(o, num(o, "step")));
        row.addProperty("processInstanceName", str(dto, "orderName"));
        row.addProperty("suspended", is(o, "SUSPENDED"));
        row.addProperty("createTime", time(num(o, "createTime")));
        row.add("orderInfoDto", dto);
        return row;
    }

    /** The order's attributes (OrderAttributes); status 1 unaccepted, 2 processing, 9 completed. */
    private static JsonObject attributes(JsonObject o) {
        JsonObject out = info(o);
        out.addProperty("processInstanceId", str(o, "processInstanceId"));
        out.addProperty("currentTaskId", str(o, "taskId"));
        out.addProperty("processName", is(o, "FINISHED") ? "完成" : stepName(o, num(o, "step")));
        out.addProperty("status", is(o, "POOL") ? 1 : is(o, "FINISHED") ? 9 : 2);
        out.addProperty("startTime", time(num(o, "createTime")));
        if (num(o, "finishTime") > 0) out.addProperty("endTime", time(num(o, "finishTime")));
        if (num(o, "assignTime") > 0) out.addProperty("acceptTime", num(o, "assignTime"));
        return out;
    }

    private static JsonObject info(JsonObject o) {
        return o.has("info") ? o.getAsJsonObject("info").deepCopy() : new JsonObject();
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject byInstance(Store s, Req q) {
        JsonObject o = s.find("workOrders", "processInstanceId", q.pathParam("processInstanceId"));
        if (o == null) throw new Fail(1114, "工单不存在");
        return o;
    }

    private static JsonObject byTask(Store s, Req q) {
        JsonObject o = s.find("workOrders", "taskId", q.pathParam("taskId"));
        if (o == null) throw new Fail(1114, "工单任务不存在");
        return o;
    }

    /** An order that can still be replied to, passed on or hung up. */
    private static JsonObject open(JsonObject o) {
        if (is(o, "SUSPENDED")) throw new Fail(1121, "不能结束挂起状态工单，请先激活");
        if (is(o, "FINISHED")) throw new Fail(1114, "工单不存在");
        return o;
    }

    private static boolean hasNext(JsonObject o) {
        return !is(o, "FINISHED") && num(o, "step") + 1 < list(o, "steps").size();
    }

    private static String stepName(JsonObject o, long step) {
        JsonArray steps = list(o, "steps");
        return step < steps.size() ? steps.get((int) step).getAsString() : "";
    }

    private static long nextTaskId(Store s) {
        long max = 0;
        for (JsonObject o : s.filter("workOrders", o -> true)) max = Math.max(max, num(o, "taskId"));
        return max + 1;
    }

    private static boolean is(JsonObject o, String state) {
        return state.equals(str(o, "state"));
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
