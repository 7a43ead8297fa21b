// Server stand-in: the visitor side (another program in the real system), so that queue, chat and push jobs can be
// run: a visitor opens a session (it waits in its team's queue), sends messages (pushed to the session's agent) and
// leaves (the agent gets SESSION_TERMINATE).
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.Store.num;
import static stubserver.Store.str;

final class VisitorApi {
    private VisitorApi() {
    }

    static void register(Router r, Store s) {
        // body {"visitorName","productName","productId","teamId","plat","os"} -> the new session
        r.post("visitor/session", q -> {
            JsonObject b = q.json();
            String name = str(b, "visitorName");
            long id = s.nextId("sessions");
            JsonObject o = new JsonObject();
            o.addProperty("_id", String.valueOf(id));
            o.addProperty("sessionId", "S" + id);
            o.addProperty("visitorName", name);
            o.addProperty("visitorNo", "V" + id);
            o.addProperty("visitorAccount", name);
            o.addProperty("visitorMd5", Store.md5(name));
            o.addProperty("status", "QUEUEING");
            o.addProperty("createTime", Store.now());
            o.addProperty("updatedTime", Store.now());
            o.addProperty("userId", 0);
            o.addProperty("userUnReadCount", 0);
            for (String k : new String[]{"productName", "ipAddress"}) o.addProperty(k, str(b, k));
            for (String k : new String[]{"productId", "teamId", "plat", "os", "vipLevel"}) o.addProperty(k, num(b, k));
            s.list("sessions").add(o);
            ChatApi.queueChanged(s, null);
            return o;
        }).open();
        r.post("visitor/message", q -> {
            JsonObject b = q.json();
            JsonObject o = ChatApi.open(s, str(b, "sessionId"));
            JsonObject detail = new JsonObject();
            detail.addProperty("content", str(b, "content"));
            detail.addProperty("visitor", str(o, "visitorMd5"));
            if (b.has("url")) detail.addProperty("url", str(b, "url"));
            if (b.has("duration")) detail.addProperty("duration", num(b, "duration"));
            String type = b.has("msgType") ? str(b, "msgType") : "TEXT";
            JsonObject msg = Push.message("imChatAppType", "IM_CHAT", str(o, "sessionId"), type, detail);
            ChatApi.header(msg).addProperty("fromId", str(o, "visitorMd5"));
            ChatApi.header(msg).addProperty("toId", str(o, "userId"));
            JsonObject m = ChatApi.store(s, o, msg);
            m.addProperty("status", 0);
            o.addProperty("userUnReadCount", num(o, "userUnReadCount") + 1);
            ChatApi.header(msg).addProperty("msgId", str(m, "msgId"));
            if ("CHATTING".equals(str(o, "status"))) Push.send(o.get("userId").getAsLong(), msg);
            return m;
        }).open();
        r.post("visitor/leave", q -> {
            JsonObject o = ChatApi.open(s, str(q.json(), "sessionId"));
            ChatApi.close(s, o, -1, "访客已离开，会话已结束");
            return o;
        }).open();
    }
}
