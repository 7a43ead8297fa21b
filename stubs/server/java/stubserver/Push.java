// Server stand-in: the push channel (socket.io, protocol of socket.io 2 / engine.io 3, spoken by socket.io-client
// 1.0.0). A client connects with ?username=<userId>; a push is the MessageInfo JSON, emitted on the event named after
// the user id; the app answers each with confirmEvent.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Push {
    private static final Map<Long, Set<SocketIOClient>> clients = new ConcurrentHashMap<>();
    private static final ObjectMapper mapper = new ObjectMapper();

    private Push() {
    }

    static void start(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            Long id = userOf(client);
            if (id != null) clients.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(client);
        });
        server.addDisconnectListener(client -> {
            Long id = userOf(client);
            if (id != null && clients.containsKey(id)) clients.get(id).remove(client);
        });
        // each push is sent once, so a confirmation ({timeStamp, msgId, sessionId, userId}) needs nothing more
        server.addEventListener("confirmEvent", Object.class, (client, data, ack) -> { });
        server.start();
    }

    private static Long userOf(SocketIOClient client) {
        try {
            return Long.parseLong(client.getHandshakeData().getSingleUrlParam("username"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Emits the MessageInfo to every connected client of the user. */
    public static void send(long userId, JsonObject messageInfo) {
        Set<SocketIOClient> set = clients.get(userId);
        if (set == null || set.isEmpty()) return;
        Object payload;
        try {
            payload = mapper.readValue(messageInfo.toString(), Map.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (SocketIOClient c : set) c.sendEvent(String.valueOf(userId), payload);
    }

    /** A MessageInfo: header (msgId, sessionId, applicationType [appType, pushType]), property, one body content. */
    public static JsonObject message(String appType, String pushType, String sessionId, String msgType, JsonObject msgContent) {
        JsonObject header = new JsonObject();
        header.addProperty("msgId", UUID.randomUUID().toString());
        header.addProperty("sessionId", sessionId);
        JsonArray types = new JsonArray();
        types.add(appType);
        types.add(pushType);
        header.add("applicationType", types);
        header.addProperty("fromId", "");
        header.addProperty("toId", "");
        header.addProperty("seq", Store.now());
        header.add("participants", new JsonArray());
        header.addProperty("msgOwnerType", 0);
        header.addProperty("ack", false);
        JsonObject property = new JsonObject();
        property.addProperty("qos", 1);
        property.addProperty("version", 1);
        property.addProperty("createdTime", Store.now());
        JsonObject content = new JsonObject();
        content.addProperty("msgType", msgType);
        content.add("msgContent", msgContent == null ? new JsonObject() : msgContent);
        JsonArray contents = new JsonArray();
        contents.add(content);
        JsonObject body = new JsonObject();
        body.addProperty("size", 1);
        body.add("content", contents);
        JsonObject msg = new JsonObject();
        msg.add("imMsgHeader", header);
        msg.add("imMsgProperty", property);
        msg.add("imMsgBody", body);
        return msg;
    }
}
