/*
 * Keeps a socket.io connection to the message center for the stored user and turns each pushed
 * message into EventBus events (MessageInfo, MyPushInfo or ConversationInfo), chosen by the
 * message's two-part application type. onStartCommand drops any earlier socket, reads the user id
 * from preferences, builds a new socket, registers the listeners and connects; onDestroy
 * disconnects and detaches them. The user id ties three things together: the connection query, the
 * socket event name the messages arrive on, and the acknowledgement sent back. Every message is
 * acknowledged before duplicates are filtered, so a redelivered message is confirmed again but
 * dispatched only once.
 */
package com.zenlanor.zhiyoucloudservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.ConversationInfo;
import com.zenlanor.zhiyoucloudservice.bean.MessageInfo;
import com.zenlanor.zhiyoucloudservice.bean.MyPushInfo;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MessagePushService extends Service {
    private static final String TAG = MessagePushService.class.getSimpleName();
    private Socket socket;
    private boolean connected;
    /**
     * Ids of messages already dispatched; entries are only discarded when onStartCommand replaces
     * the whole list.
     */
    private ArrayList<String> receivedMsgIds;

    /**
     * Runs for each event named after the user id: acknowledge, drop duplicates, then route by
     * application type and push type.
     */
    private Emitter.Listener messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Logger.info("\u670d\u52a1\u5668\u53d1\u6765\u7684\u6d88\u606f" + objects[0].toString());
            // Empty payloads are skipped before parsing and are not acknowledged.
            if (TextUtils.isEmpty(objects[0].toString())) {
                return;
            }
            MessageInfo messageInfo = new Gson().fromJson(objects[0].toString(), MessageInfo.class);
            Map<String, Object> map = new HashMap<>();
            // The acknowledgement carries the local receipt time in epoch milliseconds, not a time
            // from the server.
            map.put("timeStamp", (new Date()).getTime());
            map.put("msgId", messageInfo.getImMsgHeader().getMsgId());
            map.put("sessionId", messageInfo.getImMsgHeader().getSessionId());
            // Concatenation turns the long into text, e.g. 42 becomes "42"; with no stored id it
            // is "-1".
            map.put("userId", "" + userId);
            final JSONObject object = new JSONObject(map);
            // acknowledge receipt to the server
            socket.emit("confirmEvent", object);
            // The duplicate check comes after the emit on purpose, so the server still gets a
            // confirmation for every copy it resends.
            if (receivedMsgIds.contains(messageInfo.getImMsgHeader().getMsgId()))
                return;
            receivedMsgIds.add(messageInfo.getImMsgHeader().getMsgId());
            // Element 0 picks the group (chat, session or queue) and element 1 the concrete push
            // kind; the code expects both elements to be present.
            String applicationType = messageInfo.getImMsgHeader().getApplicationType()[0];
            String pushType = messageInfo.getImMsgHeader().getApplicationType()[1];
            Logger.info("service_push", applicationType + ":" + pushType);
            switch (applicationType) {
                case "imChatAppType": // \u4f1a\u8bdd\u63a8\u9001
                    switch (pushType) {
                        // Ordinary chat messages go out as the full MessageInfo; the notification
                        // kinds below post a reduced MyPushInfo instead.
                        case "IM_CHAT": // EventBus
                            EventBus.getDefault().post(messageInfo);
                            break;
                        // The notification cases read their text from the first content entry of
                        // the body, so they expect at least one entry.
                        case "INVOLVE_NOTIFY":
                            Logger.info(TAG, "\u5bf9\u8bdd\u88ab\u4ecb\u5165");
                            MyPushInfo involveNotify = new MyPushInfo();
                            involveNotify.setPushType(pushType);
                            involveNotify.setSessionId(messageInfo.getImMsgHeader().getSessionId());
                            involveNotify.setContent(messageInfo.getImMsgBody().getContent().get(0).getMsgContent().getContent());
                            EventBus.getDefault().post(involveNotify);
                            break;
                        // These kinds, like any unlisted type, are consumed silently after they
                        // are acknowledged and recorded as received.
                        case "EVALUATE_NOTIFY":
                            break;
                        case "BEHAVIOR_RECORD":
                            break;
                        case "TRANSIENT_IM_CHAT":
                            break;
                        case "ONLINE_NOTIFY":
                            break;
                        case "OFFLINE_NOTIFY":
                            break;
                        case "TRANSTER_NOTIFY": // EventBus
                            Logger.info(TAG, "\u6709\u4eba\u8bf7\u6c42\u8f6c\u63a5\u4f1a\u8bdd");
                            MyPushInfo transterNotify = new MyPushInfo();
                            transterNotify.setPushType(pushType);
                            transterNotify.setSessionId(messageInfo.getImMsgHeader().getSessionId());
                            // content
                            transterNotify.setContent(messageInfo.getImMsgBody().getContent().get(0).getMsgContent().getContent());
                            EventBus.getDefault().post(transterNotify);
                            break;
                        case "TRANSTER_CONFIRM":
                            Logger.info(TAG, "\u5bf9\u8bdd\u88ab\u8f6c\u63a5\u6210\u529f");
                            MyPushInfo transterNotifyconfirm = new MyPushInfo();
                            transterNotifyconfirm.setPushType(pushType);
                            transterNotifyconfirm.setSessionId(messageInfo.getImMsgHeader().getSessionId());
                            // content
                            transterNotifyconfirm.setContent(messageInfo.getImMsgBody().getContent().get(0).getMsgContent().getContent());
                            EventBus.getDefault().post(transterNotifyconfirm);
                            break;
                        case "WORKORDER_NOTIFY":
                            Logger.info(TAG, "\u63a8\u9001\u5de5\u5355\u901a\u77e5");
                            MyPushInfo workOrderNotify = new MyPushInfo();
                            workOrderNotify.setPushType(pushType);
                            workOrderNotify.setSessionId(messageInfo.getImMsgHeader().getSessionId());
                            // content
                            workOrderNotify.setContent(messageInfo.getImMsgBody().getContent().get(0).getMsgContent().getContent());
                            EventBus.getDefault().post(workOrderNotify);
                            break;
                        case "WORKORDER_COMFIRM":
                            MyPushInfo workOrderNotifyConfirm = new MyPushInfo();
                            workOrderNotifyConfirm.setPushType(pushType);
                            workOrderNotifyConfirm.setSessionId(messageInfo.getImMsgHeader().getSessionId());
                            // content
                            workOrderNotifyConfirm.setContent(messageInfo.getImMsgBody().getContent().get(0).getMsgContent().getContent());
                            EventBus.getDefault().post(workOrderNotifyConfirm);
                            break;
                    }
                    break;
                case "imSessionAppType":
                    switch (pushType) {
                        case "SESSION_ESTABLISH":
                            break;
                        case "SESSION_TERMINATE":
                            MyPushInfo sessionTerminate = new MyPushInfo();
                            sessionTerminate.setPushType(pushType);
                            sessionTerminate.setSessionId(messageInfo.getImMsgHeader().getSessionId());
                            // content
                            sessionTerminate.setContent(messageInfo.getImMsgBody().getContent().get(0).getMsgContent().getContent());
                            EventBus.getDefault().post(sessionTerminate);
                            break;
                        case "SESSION_UPDATE":
                            break;
                    }
                    break;
                case "imQueueAppType":
                    switch (pushType) {
                        // Two events go out here: a ConversationInfo carrying only the session id,
                        // then a MyPushInfo carrying only the push type.
                        case "QUEUE_NOTIFY":
                            ConversationInfo conversationInfo = new ConversationInfo();
                            conversationInfo.setSessionId(messageInfo.getImMsgHeader().getSessionId());
                            EventBus.getDefault().post(conversationInfo);
                            MyPushInfo myPushInfo = new MyPushInfo();
                            myPushInfo.setPushType(pushType);
                            EventBus.getDefault().post(myPushInfo);
                            break;
                        case "QUEUE_QUERY":
                            break;
                        case "QUEUE_BROADCAST":
                            break;
                        // This is the only case that copies a count instead of text content into
                        // the event.
                        case "QUEUE_COUNT_NOTIFY": // \u6392\u4f4d\u4eba\u6570
                            MyPushInfo countNotify = new MyPushInfo();
                            countNotify.setPushType(pushType);
                            countNotify.setSessionId(messageInfo.getImMsgHeader().getSessionId());
                            // count
                            countNotify.setCount(messageInfo.getImMsgBody().getContent().get(0).getMsgContent().getCount());
                            EventBus.getDefault().post(countNotify);
                            break;
                    }
                    break;
            }
        }
    };

    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Logger.info(TAG, "\u8fde\u63a5\u6210\u529f");
        }
    };

    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Logger.info(TAG, "\u65ad\u5f00\u8fde\u63a5");
            // The flag is cleared only here; the connect listener leaves it alone.
            connected = false;
        }
    };

    private Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Logger.info(TAG, "\u8fde\u63a5\u5931\u8d25");
        }
    };

    private Emitter.Listener connectTimeoutListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Logger.info(TAG, "\u8fde\u63a5\u8d85\u65f6");
        }
    };

    /**
     * Builds, but does not connect, a socket that reuses OkGo's OkHttp client for both polling and
     * websocket transport and reconnects automatically. The query sends the user id as username
     * plus fixed app and terminal types, and the current milliseconds as uuid so each connection
     * gets a different value. On a malformed URI the exception is only printed and socket keeps
     * its previous value.
     */
    private void createSocket() {
        try {
            IO.Options options = new IO.Options();
            options.callFactory = OkGo.getInstance().getOkHttpClient();
            options.webSocketFactory = OkGo.getInstance().getOkHttpClient();
            options.reconnection = true;
            socket = IO.socket(ApiConstants.mcUrl() + "?username=" + userId + "&appType=2&terminalType=3&uuid=" + System.currentTimeMillis() + "&isCurrentSession=true", options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled from preferences on each start command, with -1 when none is stored, and used in the
     * connection query, the message event name and each acknowledgement.
     */
    private long userId;

    /**
     * The handlers are attached before connect() so that events fired during connecting are not
     * missed.
     */
    private void registerListeners() {
        socket.on("connect", connectListener);
        socket.on("disconnect", disconnectListener);
        socket.on("connect_error", connectErrorListener);
        socket.on("connect_timeout", connectTimeoutListener);
        // Messages for this user arrive on an event named by the decimal id, e.g. "42" for user
        // 42.
        socket.on(userId + "", messageListener);
        socket.connect();
    }

    /**
     * off() has to receive the same listener instances that on() was given, which is why the
     * listeners are fields rather than created per call.
     */
    private void unregisterListeners() {
        socket.disconnect();
        socket.off("connect", connectListener);
        socket.off("disconnect", disconnectListener);
        socket.off("connect_error", connectErrorListener);
        socket.off("connect_timeout", connectTimeoutListener);
        socket.off(userId + "", messageListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command clears the received-id list and builds a new socket, after the old
        // one is disconnected.
        if (socket != null) unregisterListeners();
        // Each start command resets duplicate tracking, so an id seen before a restart is
        // dispatched again.
        receivedMsgIds = new ArrayList<>();
        // userIdKey 用户标识
        userId = (long) SpUtils.get(ZYCSApplication.getInstance(), ApiConstants.userIdKey(), -1L);
        createSocket();
        registerListeners();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets the service be started but not bound.
        return null;
    }

}
