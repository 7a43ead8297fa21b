// Server stand-in: the chat area (the visitor side is VisitorApi). Sessions (ConversationInfo fields, status
// QUEUEING / CHATTING / CLOSED, owner userId, teamId), messages (ChatMessage fields) and the queue of each IM team;
// agent status, calls, history, sending, images, voice, evaluation, work-order push, end, intervention and transfer,
// with their pushes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.Store.bool;
import static stubserver.Store.num;
import static stubserver.Store.str;

final class ChatApi {
    /** Uploaded images, by file name (kept in memory, served back by URL). */
    private static final Map<String, Upload> images = new HashMap<>();

    private ChatApi() {
    }

    static void register(Router r, Store s) {
        r.get("user/online", q -> status(s, q, 2));
        r.get("user/suspend", q -> status(s, q, 3));
        r.get("user/little-rest", q -> status(s, q, 4));

        r.get("im/session/queue", q -> queueOf(s, q.user()).size());
        r.get("im/session/call", q -> {
            JsonObject me = q.user();
            List<JsonObject> queue = queueOf(s, me);
            if (queue.isEmpty()) throw new Fail(2031, "当前没有排队的访客");
            JsonObject o = queue.get(0);
            o.addProperty("status", "CHATTING");
            own(o, me);
            o.addProperty("acceptTime", Store.now());
            o.addProperty("updatedTime", Store.now());
            push(me, "imQueueAppType", "QUEUE_NOTIFY", o, "");
            queueChanged(s, me);
            return o;
        });

        r.get("im/chat/history", q -> {
            String md5 = q.query("visitorMd5Code");
            return history(s.filter("messages", m -> md5 != null && md5.equals(str(m, "visitorMd5Code"))),
                    q.queryInt("page", 1), q.queryInt("limit", 20), base(q));
        });
        r.get("im/session/history", q -> {
            JsonObject o = open(s, q.query("sessionId"));
            return history(messagesOf(s, o), 1, 1000, base(q));
        });
        r.get("im/chat/msg/read", q -> {
            JsonObject o = open(s, q.query("sessionId"));
            for (JsonObject m : messagesOf(s, o)) m.addProperty("status", 1);
            o.addProperty("userUnReadCount", 0);
            return history(messagesOf(s, o), 1, 1000, base(q));
        });

        r.post("im/chat/msg/send", q -> {
            JsonObject msg = q.json();
            JsonObject o = open(s, header(msg).get("sessionId").getAsString());
            if (o.get("userId").getAsLong() != q.userId()) throw new Fail(2030, "该会话不属于您");
            return sent(store(s, o, msg));
        });
        r.post("im/session/evaluate", q -> {
            JsonObject o = open(s, q.query("sessionId"));
            o.addProperty("visitorHasEvaluationTask", true);
            o.addProperty("evaluate", 1);
            return sent(store(s, o, q.json()));
        });
        r.post("im/chat/image/upload", q -> {
            Upload f = q.file("file");
            if (f == null || f.bytes.length == 0) throw new Fail(2041, "没有图片");
            String name = "img" + (images.size() + 1) + (f.filename != null && f.filename.contains(".")
                    ? f.filename.substring(f.filename.lastIndexOf('.')) : ".png");
            images.put(name, f);
            return base(q) + "im/chat/image/" + name;
        });
        r.get("im/chat/image/{name}", q -> {
            Upload f = images.get(q.pathParam("name"));
            if (f == null) return Reply.raw(404, "text/plain", new byte[0]);
            return Reply.raw(200, f.contentType == null ? "image/png" : f.contentType, f.bytes);
        }).open();
        // a visitor's voice message names its sound by URL; its recording is not kept, so it plays as silence
        r.get("im/chat/voice/{name}", q -> {
            String url = "im/chat/voice/" + q.pathParam("name");
            for (JsonObject m : s.filter("messages", m -> m.has("contents"))) {
                for (JsonElement e : m.getAsJsonArray("contents")) {
                    JsonObject d = e.getAsJsonObject().getAsJsonObject("msgContent");
                    if (d != null && url.equals(str(d, "url"))) return Reply.raw(200, "audio/wav", silence(num(d, "duration")));
                }
            }
            return Reply.raw(404, "text/plain", new byte[0]);
        }).open();

        r.get("im/chat/work-order/list", q -> {
            long product = q.queryLong("productId", -1);
            JsonArray out = new JsonArray();
            for (JsonObject w : s.filter("imWorkOrders", w -> w.get("productId").getAsLong() == product)) {
                out.add(Store.copy(w, "_id", "name"));
            }
            return out;
        });
        r.get("im/chat/work-order/push", q -> {
            JsonObject o = open(s, q.query("sessionId"));
            JsonObject w = s.find("imWorkOrders", "_id", q.queryLong("workOrderId", -1));
            if (w == null) throw new Fail(2042, "工单不存在");
            o.addProperty("visitorHasWorkOrderTask", true);
            return w.get("_id").getAsLong();
        });

        r.get("im/session/terminate", q -> {
            JsonObject o = open(s, q.query("sessionId"));
            close(s, o, q.userId(), "会话已被" + str(q.user(), "nickName") + "结束");
            return history(messagesOf(s, o), 1, 1000, base(q));
        });
        r.get("im/session/involve", q -> {
            JsonObject o = open(s, q.query("sessionId"));
            JsonObject me = q.admin();
            if (o.get("userId").getAsLong() == q.userId() || bool(o, "involved")) {
                throw new Fail(2029, "会话已被介入了");
            }
            JsonObject owner = s.user(o.get("userId").getAsLong());
            own(o, me);
            o.addProperty("involved", true);
            o.addProperty("updatedTime", Store.now());
            if (owner != null) push(owner, "imChatAppType", "INVOLVE_NOTIFY", o, "会话已被" + str(me, "nickName") + "介入");
            return history(messagesOf(s, o), 1, 1000, base(q));
        });

        r.get("im/team/users", q -> {
            Set<Integer> wanted = new HashSet<>();
            for (String x : String.valueOf(q.query("status")).split(",")) {
                if (x.trim().matches("\\d+")) wanted.add(Integer.parseInt(x.trim()));
            }
            JsonArray out = new JsonArray();
            for (JsonObject t : s.filter("teams", t -> "im".equals(str(t, "type")))) {
                JsonObject team = Store.copy(t, "_id", "name");
                JsonArray users = new JsonArray();
                for (JsonElement id : t.getAsJsonArray("userIds")) {
                    JsonObject u = s.user(id.getAsLong());
                    if (u != null && (wanted.isEmpty() || wanted.contains(u.get("status").getAsInt()))) {
                        users.add(Store.copy(u, "_id", "loginName", "nickName"));
                    }
                }
                team.add("users", users);
                out.add(team);
            }
            return out;
        });
        r.get("im/session/transfer", q -> {
            JsonObject target = s.user(q.queryLong("targetUserId", -1));
            if (target == null) throw new Fail(10001, "转接客服不存在");
            JsonObject o = open(s, q.query("sessionId"));
            JsonObject me = q.user();
            if (target.get("_id").getAsLong() == q.userId()) throw new Fail(2032, "不能将会话转接给自己");
            own(o, target);
            o.addProperty("transfered", true);
            o.addProperty("transferStatus", "TRANSFERED");
            o.addProperty("updatedTime", Store.now());
            push(target, "imChatAppType", "TRANSTER_NOTIFY", o, str(me, "nickName") + "向您转接了会话");
            push(me, "imChatAppType", "TRANSTER_CONFIRM", o, "会话已转接给" + str(target, "nickName"));
            return new JsonArray();
        });
    }

    private static JsonObject status(Store s, Req q, int status) {
        JsonObject me = q.user();
        me.addProperty("status", status);
        MonitorApi.statusChanged(s, me.get("_id").getAsLong(), status);
        return Store.copy(me, "_id", "loginName", "realName", "nickName", "status");
    }

    /** The waiting sessions the user may call, oldest first: those of its IM teams (all, when it is in none). */
    private static List<JsonObject> queueOf(Store s, JsonObject user) {
        long id = user.get("_id").getAsLong();
        Set<Long> teams = new HashSet<>();
        for (JsonObject t : s.filter("teams", t -> "im".equals(str(t, "type")))) {
            for (JsonElement u : t.getAsJsonArray("userIds")) if (u.getAsLong() == id) teams.add(t.get("_id").getAsLong());
        }
        List<JsonObject> out = s.filter("sessions", o -> "QUEUEING".equals(str(o, "status"))
                && (teams.isEmpty() || teams.contains(num(o, "teamId"))));
        out.sort((a, b) -> Long.compare(a.get("createTime").getAsLong(), b.get("createTime").getAsLong()));
        return out;
    }

    /** Tells every agent (but the one given) its queue length. */
    static void queueChanged(Store s, JsonObject except) {
        for (JsonObject u : s.filter("users", Store::isAgent)) {
            if (except != null && u.get("_id").getAsLong() == except.get("_id").getAsLong()) continue;
            JsonObject count = new JsonObject();
            count.addProperty("count", queueOf(s, u).size());
            Push.send(u.get("_id").getAsLong(), Push.message("imQueueAppType", "QUEUE_COUNT_NOTIFY", "", "EVENT", count));
        }
    }

    private static void own(JsonObject session, JsonObject user) {
        session.addProperty("userId", user.get("_id").getAsLong());
        session.addProperty("userLoginName", str(user, "loginName"));
        session.addProperty("userNickName", str(user, "nickName"));
    }

    private static void push(JsonObject user, String appType, String pushType, JsonObject session, String content) {
        JsonObject detail = new JsonObject();
        detail.addProperty("content", content);
        Push.send(user.get("_id").getAsLong(), Push.message(appType, pushType, str(session, "sessionId"), "EVENT", detail));
    }

    /** Ends the session; its agent hears of it unless it ended it itself. */
    static void close(Store s, JsonObject o, long by, String why) {
        o.addProperty("status", "CLOSED");
        o.addProperty("endTime", Store.now());
        o.addProperty("updatedTime", Store.now());
        JsonObject owner = s.user(o.get("userId").getAsLong());
        if (owner != null && owner.get("_id").getAsLong() != by) push(owner, "imSessionAppType", "SESSION_TERMINATE", o, why);
        if (owner == null) queueChanged(s, null);
    }

    static JsonObject open(Store s, String sessionId) {
        JsonObject o = s.find("sessions", "sessionId", sessionId == null ? "" : sessionId);
        if (o == null) throw new Fail(2028, "会话不存在");
        if ("CLOSED".equals(str(o, "status"))) throw new Fail(2027, "会话已经关闭");
        return o;
    }

    static JsonObject header(JsonObject msg) {
        return msg.getAsJsonObject("imMsgHeader");
    }

    /** Keeps a MessageInfo as a ChatMessage of the session; it becomes the session's recent message. */
    static JsonObject store(Store s, JsonObject session, JsonObject msg) {
        JsonObject h = header(msg);
        JsonArray contents = msg.getAsJsonObject("imMsgBody").getAsJsonArray("content");
        long now = Store.now();
        JsonObject m = new JsonObject();
        m.addProperty("_id", String.valueOf(s.nextId("messages")));
        m.addProperty("msgId", UUID.randomUUID().toString());
        m.addProperty("sessionId", str(session, "sessionId"));
        m.addProperty("applicationType", h.getAsJsonArray("applicationType").get(1).getAsString());
        m.addProperty("sendFrom", str(h, "fromId"));
        m.addProperty("sentTo", str(h, "toId"));
        m.addProperty("visitorMd5Code", str(session, "visitorMd5"));
        m.addProperty("msgOwnerType", h.has("msgOwnerType") ? h.get("msgOwnerType").getAsInt() : 0);
        m.addProperty("status", 1);
        m.addProperty("createdAt", now);
        m.addProperty("updatedAt", now);
        m.add("contents", contents.deepCopy());
        s.list("messages").add(m);
        session.add("recentMsgContent", contents.get(0).deepCopy());
        session.addProperty("updatedTime", now);
        return m;
    }

    private static JsonObject sent(JsonObject m) {
        JsonObject out = new JsonObject();
        out.addProperty("currentTime", m.get("createdAt").getAsLong());
        out.addProperty("sessionId", m.get("sessionId").getAsString());
        out.addProperty("msgId", m.get("msgId").getAsString());
        return out;
    }

    private static List<JsonObject> messagesOf(Store s, JsonObject session) {
        String id = str(session, "sessionId");
        return s.filter("messages", m -> id.equals(str(m, "sessionId")));
    }

    /** A HistoryChatMessage page, newest first; relative file URLs are given this server's address. */
    private static JsonObject history(List<JsonObject> all, int page, int limit, String base) {
        all.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
        JsonArray rows = new JsonArray();
        for (JsonObject m : all) {
            JsonObject c = m.deepCopy();
            for (JsonElement e : c.getAsJsonArray("contents")) {
                JsonObject d = e.getAsJsonObject().getAsJsonObject("msgContent");
                String url = d == null ? "" : str(d, "url");
                if (url.startsWith("im/")) d.addProperty("url", base + url);
            }
            rows.add(c);
        }
        JsonArray content = Store.page(rows, page, limit);
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("numberOfElements", content.size());
        out.addProperty("totalElements", all.size());
        out.addProperty("totalPages", (all.size() + limit - 1) / Math.max(limit, 1));
        out.addProperty("number", page);
        return out;
    }

    /** This server's API address as the caller reached it. */
    private static String base(Req q) {
        return "http://" + q.header("Host") + "/api/v1/";
    }

    /** The given seconds of silent 8 kHz mono WAV. */
    private static byte[] silence(long seconds) {
        int n = (int) (8000 * Math.max(seconds, 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[][] fields = {{0x46464952, 4}, {36 + n, 4}, {0x45564157, 4}, {0x20746d66, 4}, {16, 4}, {1, 2}, {1, 2},
                {8000, 4}, {8000, 4}, {1, 2}, {8, 2}, {0x61746164, 4}, {n, 4}};
        for (int[] f : fields) for (int i = 0; i < f[1]; i++) out.write(f[0] >>> (8 * i));
        for (int i = 0; i < n; i++) out.write(128);
        return out.toByteArray();
    }
}
