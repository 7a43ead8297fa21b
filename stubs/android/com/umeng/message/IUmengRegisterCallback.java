// Stand-in for Umeng push (com.umeng.message.IUmengRegisterCallback): the answer to a push registration.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
