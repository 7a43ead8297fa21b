/*
 * Uploads chat images one at a time on IntentService's worker and reports each result on EventBus
 * as an "UPLOAD_IMAGE" MyPushInfo. enqueueImages sends one intent per path, and onHandleIntent
 * hands each matching intent to uploadImage. uploadImage sends a multipart POST with the access
 * token. Its callback posts code 1 with the server path when the upload is accepted, or code 0
 * with the local path otherwise. The local path is always put in extra so receivers can match the
 * result to the image they queued.
 */
package com.zenlanor.zhiyoucloudservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.MyPushInfo;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass that uploads chat images on a separate handler thread.
 */
public class UploadImgService extends IntentService {
    public UploadImgService() {
        // The name passed up names IntentService's worker thread.
        super("UploadImgService");
    }

    /**
     * Starts this service once for every image path. If the service is already
     * performing a task, the upload will be queued.
     *
     * @see IntentService
     */
    public static void enqueueImages(Context context, ArrayList<String> list, String sessionId) {
        // Each intent carries its own session id, so every result names the session it was queued for.
        Iterator<String> iterator = list.iterator();
        // An empty list starts nothing and posts no events.
        while (iterator.hasNext()) {
            Intent intent = new Intent(context, UploadImgService.class);
            intent.setAction(ACTION_UPLOAD_IMAGE);
            intent.putExtra(EXTRA_IMG_PATH, iterator.next());
            intent.putExtra(EXTRA_SESSION_ID, sessionId);
            context.startService(intent);
        }
    }

    /**
     * The action is public, but the extra keys are private, so only enqueueImages can build
     * intents this service can read.
     */
    public static final String ACTION_UPLOAD_IMAGE = "com.zenlanor.zhiyoucloudservice.service.action.UPLOAD_IMAGE";
    private static final String EXTRA_IMG_PATH = "com.zenlanor.zhiyoucloudservice.service.extra.IMG_PATH";
    private static final String EXTRA_SESSION_ID = "com.zenlanor.zhiyoucloudservice.service.extra.SESSION_ID";

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or one with any other action is ignored without posting a result.
        if (intent != null) {
            if (ACTION_UPLOAD_IMAGE.equals(intent.getAction())) {
                uploadImage(intent.getStringExtra(EXTRA_IMG_PATH), intent.getStringExtra(EXTRA_SESSION_ID));
            }
        }
    }

    private void uploadImage(final String imagePath, final String sessionId) {
        try {
            // The image goes in a form part named "file". A null path makes new File throw, which
            // the outer catch only prints, so no event is posted for it.
            PostRequest request = OkGo.post(ApiConstants.imChatImageUploadUrl()
            ).isMultipart(true).headers("access_token", ZYCSApplication.getToken())
                    .params("file", new File(imagePath));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Logger.info("onSuccess", response.body());
                    String path = null;
                    // code starts at 0, so a body that is not JSON, or lacks "data" or "code",
                    // counts as a failure. For example, {"code":1,"data":"x"} posts "x" with code
                    // 1, while {"code":2} posts the local path with code 0.
                    int code = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        path = jsonObject.getString("data");
                        code = jsonObject.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code != 1) {
                        postResult(imagePath, 0L);
                    } else {
                        postResult(path, 1L);
                    }

                }

                // A network or HTTP failure marks the placeholder as failed, like a refused upload.
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    postResult(imagePath, 0L);
                }

                // content is the server path on success and the local path on failure; sessionId
                // and imagePath come from the enclosing call, so each result names the session and
                // file it was queued with.
                private void postResult(String content, long code) {
                    MyPushInfo myPushInfo = new MyPushInfo();
                    myPushInfo.setPushType("UPLOAD_IMAGE");
                    myPushInfo.setSessionId(sessionId);
                    myPushInfo.setContent(content);
                    myPushInfo.setExtra(imagePath);
                    myPushInfo.setCode(code);
                    EventBus.getDefault().post(myPushInfo);
                }

                @Override
                public void uploadProgress(final Progress progress) {
                    super.uploadProgress(progress);
                    Logger.info("uploadProgress");
                }
            });
        } catch (Exception e) {
            // Exceptions raised while building or submitting the request are printed, and no
            // result event is posted.
            e.printStackTrace();
        }
    }
}
