package com.zenlanor.zhiyoucloudservice.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.zenlanor.zhiyoucloudservice.activity.ReLoginActivity;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Turns the answer into T with Gson, T being the type argument the subclass gives. An LzyResponse
 * whose code is not 1 becomes an IllegalStateException holding "错误代码：<code>" and the server's
 * message; onError shows that message, and a rejected token opens ReLoginActivity. With showDialog
 * a loading dialog is shown while the request runs.
 */
public abstract class DialogCallback<T> extends AbsCallback<T> {
    private final Activity activity;
    private final boolean showDialog;
    private ProgressDialog dialog;
    private volatile int errorCode = 1;

    public DialogCallback(Activity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        if (showDialog && activity != null && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("请求网络中...");
            dialog.show();
        }
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T result = new Gson().fromJson(response.body().charStream(), type);
        if (result instanceof LzyResponse) {
            LzyResponse<?> lzyResponse = (LzyResponse<?>) result;
            if (lzyResponse.code != 1) {
                errorCode = lzyResponse.code;
                throw new IllegalStateException("错误代码：" + lzyResponse.code + "，错误信息：" + lzyResponse.msg);
            }
        }
        return result;
    }

    @Override
    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        if (activity == null || !(exception instanceof IllegalStateException)) {
            return;
        }
        ToastUtils.show(activity, exception.getMessage());
        if (errorCode == ApiConstants.USER_AUTH_ERROR) {
            activity.startActivity(new Intent(activity, ReLoginActivity.class));
        }
    }

    @Override
    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
