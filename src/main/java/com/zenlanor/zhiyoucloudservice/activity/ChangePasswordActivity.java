/*
 * Lets a user set a new password: roleId 1 resets the password of the account passed in the intent
 * without asking for an old one, while any other role changes its own password after entering the
 * old one. submitChange checks the fields, then GETs a public key from the server, RSA-encrypts
 * the new password and Base64-encodes it (URL_SAFE). It then hands the result to
 * updateUserPassword or changeOwnPassword, each of which sends a PUT and closes the screen on
 * success. roleId, read from preferences in onCreate, decides both which fields show and which
 * request path runs. The one progressDialog is shown before the key request and is dismissed by
 * whichever callback ends the chain.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.bean.LoginInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.AesUtils;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.Md5Utils;
import com.zenlanor.zhiyoucloudservice.util.PasswordUtils;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Account whose password is reset on the roleId 1 path; its get_id() becomes the target user
     * id after encryption, so it must be non-null on that path.
     */
    private AgentInfo agentInfo;

    private ImageButton backButton; //返回键

    /**
     * Holds the old-password field; hidden for roleId 1 because that path never checks an old
     * password.
     */
    private LinearLayout mineLayout;//验证旧密码布局
    private EditText oldPasswordEdit; //旧密码输入框
    private EditText passwordEdit; //密码输入框
    private EditText passwordConfirmEdit; //确认密码输入框
    private Button confirmButton; //确定按钮
    /**
     * Single spinner spanning both network steps: shown in submitChange before the key request and
     * dismissed by its failure branches or by the follow-up PUT's onFinish.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from preferences with -1 as the default; saved and restored with the instance state,
     * but the requests here send agentInfo's id rather than this value.
     */
    private long userId; //用户Id
    /**
     * 1 selects the reset-another-account path; any other value, including the -1 default, selects
     * the change-own-password path.
     */
    private long roleId; //角色Id

    /**
     * Attaches the target account under the "AGENTINFO" key that onCreate reads back.
     */
    public static void start(Context context, AgentInfo agentInfo){
        Intent in = new Intent(context, ChangePasswordActivity.class);
        in.putExtra("AGENTINFO", agentInfo);
        context.startActivity(in);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The ids must be loaded before initViews, because initViews reads roleId to set the
        // old-password layout's visibility.
        agentInfo = getIntent().getParcelableExtra("AGENTINFO");
        // SpUtils.get returns an Object; passing -1L as the default keeps the cast to long valid
        // when no value is stored.
        userId = (long) SpUtils.get(this,ApiConstants.userIdKey(),-1L);
        roleId = (long) SpUtils.get(this,ApiConstants.rolesIdKey(),-1L);
        initViews();
    }

    private void initViews(){
        backButton = (ImageButton)findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mineLayout = (LinearLayout) findViewById(R.id.ll_mine);
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        // Must agree with the roleId == 1 test in submitChange, which skips every old-password
        // check.
        if(roleId ==1){
            mineLayout.setVisibility(View.GONE);
        }else{
            mineLayout.setVisibility(View.VISIBLE);
        }
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordConfirmEdit = (EditText) findViewById(R.id.et_password_confirm);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });

        progressDialog = new ProgressDialog(this);
        // requestWindowFeature only works before the dialog is first shown, so the dialog is
        // configured once here.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        // Both cancel flags are off, so the spinner cannot be dismissed while the key request or
        // the PUT is in flight.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求网络中...");
    }

    /**
     * Checks the fields in order and stops at the first failure, putting the error on that field
     * and focusing it before any network call. Example: roleId 2, old "abc123", new "", confirm
     * "": the old field passes the required check, the new field is empty, so passwordEdit gets
     * the required error and the method returns.
     */
    private void submitChange(){
        // Reset errors.
        oldPasswordEdit.setError(null);
        passwordEdit.setError(null);
        passwordConfirmEdit.setError(null);

        // Store values at the time of the change attempt.
        final String oldPassword = oldPasswordEdit.getText().toString();
        // Declared final so the anonymous key callback can still read them after this method has
        // returned.
        final String newPassword = passwordEdit.getText().toString();
        String confirmPassword = passwordConfirmEdit.getText().toString();

        if(roleId == 1){
            // The required checks run on trimmed text, so whitespace-only input counts as empty;
            // the format and equality checks further down use the untrimmed text.
            if (TextUtils.isEmpty(newPassword.trim()) || TextUtils.isEmpty(confirmPassword.trim())) {
                if(TextUtils.isEmpty(newPassword.trim())) {
                    passwordEdit.setError(getString(R.string.error_field_required));
                    passwordEdit.requestFocus();
                } else if(TextUtils.isEmpty(confirmPassword.trim())) {
                    passwordConfirmEdit.setError(getString(R.string.error_field_required));
                    passwordConfirmEdit.requestFocus();
                }
                return;
            }
        }else{
            if (TextUtils.isEmpty(oldPassword.trim()) || TextUtils.isEmpty(newPassword.trim()) || TextUtils.isEmpty(confirmPassword.trim())) {
                if (TextUtils.isEmpty(oldPassword.trim())) {
                    oldPasswordEdit.setError(getString(R.string.error_field_required));
                    oldPasswordEdit.requestFocus();
                } else if(TextUtils.isEmpty(newPassword.trim())) {
                    passwordEdit.setError(getString(R.string.error_field_required));
                    passwordEdit.requestFocus();
                } else if(TextUtils.isEmpty(confirmPassword.trim())) {
                    passwordConfirmEdit.setError(getString(R.string.error_field_required));
                    passwordConfirmEdit.requestFocus();
                }
                return;
            }

            // Only the non-role-1 path runs the old password through the same format rule as the
            // new one.
            if (!PasswordUtils.isValidPassword(oldPassword)) {
                oldPasswordEdit.setError("密码应为字母、数字、非特殊符号中至少2种组成的6-18位字符");
                oldPasswordEdit.requestFocus();
                return;
            }
        }



        // Both paths apply PasswordUtils.isValidPassword to the new password; the message
        // describes 6 to 18 characters mixing at least two kinds.
        if (!PasswordUtils.isValidPassword(newPassword)) {
            passwordEdit.setError("密码应为字母、数字、非特殊符号中至少2种组成的6-18位字符");
            passwordEdit.requestFocus();
            return;
        }

        // A mismatch is shown as a toast rather than a field error, with focus sent back to the
        // first new-password field.
        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.show(this,"密码前后不一致");
            passwordEdit.requestFocus();
            return;
        }

        // From here the dialog stays up until a failure branch below or the PUT's onFinish
        // dismisses it.
        progressDialog.show();
        try {
            // First step: GET the public key with the session token; the body is JSON with an
            // integer "code" and the key in "data".
            OkGo.<String>get(ApiConstants.userPublicKeyUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String result = response.body();
                            String publicKey = "";
                            // If the JSON does not parse, code stays 0, so control falls to the
                            // else branch, which dismisses the dialog and shows the error toast.
                            int code = 0;
                            try {
                            JSONObject jsonObject = new JSONObject(result);
                                code = jsonObject.getInt("code");
                                publicKey = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(code ==1){
                                try {
                                    // The plain new password is encrypted with the fetched key and
                                    // then Base64-encoded with the URL_SAFE flag before being
                                    // sent.
                                    byte[] encPassBytes = AesUtils.rsaEncrypt(newPassword,publicKey);
                                    String encPwd = Base64.encodeToString(encPassBytes, Base64.URL_SAFE);
                                    Logger.info("encPwd", encPwd);
                                    // roleId 1 resets the chosen account; any other role sends the
                                    // old password passed through Md5Utils.md5 together with the
                                    // encrypted new one.
                                    if(roleId == 1){
                                        updateUserPassword(encPwd, agentInfo.get_id());
                                    }else{
                                        changeOwnPassword(Md5Utils.md5(oldPassword),encPwd);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    ToastUtils.show(ChangePasswordActivity.this, "出错了");
                                }
                            }else{
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                ToastUtils.show(ChangePasswordActivity.this, "出错了");
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // The key request failed and no PUT was started, so this is the only
                            // place the dialog closes on this path.
                            progressDialog.dismiss();
                            ToastUtils.show(ChangePasswordActivity.this, "出错了");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The userId parameter hides the field of the same name; it carries agentInfo's id, which is
     * sent both in the JSON body and appended to the URL path.
     */
    private void updateUserPassword(String encPwd,long userId){
        try {
            HashMap<String,Object> params = new HashMap<>();
            params.put("encPwd",encPwd);
            params.put("userId",userId);
            JSONObject jsonObject = new JSONObject(params);
            // The DialogCallback gets false as its second argument, and this activity's own
            // progressDialog is closed in onFinish.
            OkGo.<LzyResponse<LoginInfo>>put(ApiConstants.userPwdPathUrl()+userId)
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(jsonObject)
                    .execute(new DialogCallback<LzyResponse<LoginInfo>>(this,false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<LoginInfo>> response) {
                            // The toast uses the application instance because finish() follows
                            // immediately.
                            ToastUtils.show(ZYCSApplication.getInstance(),"修改成功");
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            // onFinish runs after success or error, so the spinner closes on
                            // either outcome; the isShowing check avoids dismissing a dialog that
                            // is already gone.
                            super.onFinish();
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the old-password digest and the encrypted new password to the own-password endpoint;
     * unlike updateUserPassword, no user id goes in the body or the path.
     */
    private void changeOwnPassword(String oldPass,String newPass){
        try {
            HashMap<String,Object> params = new HashMap<>();
            params.put("oldPwd",oldPass);
            params.put("newPwd",newPass);
            JSONObject jsonObject = new JSONObject(params);
            OkGo.<LzyResponse<LoginInfo>>put(ApiConstants.userPwdUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(jsonObject)
                    .execute(new DialogCallback<LzyResponse<LoginInfo>>(this,false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<LoginInfo>> response) {
                            // On success the stored password preference becomes Md5Utils.md5 of
                            // the field's trimmed text, read again from the field rather than from
                            // the captured newPassword.
                            SpUtils.put(ChangePasswordActivity.this, ApiConstants.passwordKey(), Md5Utils.md5(ChangePasswordActivity.this.passwordEdit.getText().toString().trim()));
                            ToastUtils.show(ZYCSApplication.getInstance(),"修改成功");
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ids, the target account and the three field texts (trimmed) so they can be put
        // back after the activity is recreated.
        outState.putLong("longUserId", userId);
        outState.putLong("longRoleId",roleId);
        outState.putParcelable("agentInfo",agentInfo);
        outState.putString("etOldPassword", oldPasswordEdit.getText().toString().trim());
        outState.putString("etPassword", passwordEdit.getText().toString().trim());
        outState.putString("etPasswordConfirm", passwordConfirmEdit.getText().toString().trim());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the views from initViews already exist; the restored values
        // replace those read from preferences and the intent.
        if(savedInstanceState!=null){
            userId = savedInstanceState.getLong("longUserId");
            roleId = savedInstanceState.getLong("longRoleId");
            agentInfo = savedInstanceState.getParcelable("agentInfo");
            oldPasswordEdit.setText(savedInstanceState.getString("etOldPassword"));
            passwordEdit.setText(savedInstanceState.getString("etPassword"));
            passwordConfirmEdit.setText(savedInstanceState.getString("etPasswordConfirm"));
        }
    }

}
