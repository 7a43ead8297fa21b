/*
 * Lets a signed-in user create an account for another user. submit checks the form field by field.
 * Only when every rule passes does it show a spinner and fetch the server's public key. It then
 * encrypts the password with that key, Base64-encodes it and hands it to createUser, which posts
 * the new user. The role is picked in RoleSelectionActivity and comes back through
 * onActivityResult, which sets characterType and its label; both are saved and restored when the
 * activity is recreated. A successful post returns RESULT_OK to the caller and closes the screen.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.LoginInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.AesUtils;
import com.zenlanor.zhiyoucloudservice.util.PasswordUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加用户
 */

public class AddUserActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private EditText realNameEdit;
    private EditText nickNameEdit;
    private RelativeLayout characterLayout;
    /**
     * Role id chosen in RoleSelectionActivity. 0 is the unset default and makes submit stop with a
     * toast; ids 1 to 4 get labels in onActivityResult.
     */
    private int characterType;
    private TextView characterText;
    private EditText receptionVolumeEdit;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private Button confirmButton;

    /**
     * Shared spinner. submit shows it before the key request, and whichever callback ends the
     * chain dismisses it: key failure, encryption failure, or the create request's onFinish.
     */
    private ProgressDialog progressDialog;

    /**
     * Passed to RoleSelectionActivity.start and matched in onActivityResult to recognise that
     * screen's result.
     */
    private int requestCode = 1121;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_user);

        initViews();

    }

    private void initViews() {

        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);

        realNameEdit = findViewById(R.id.et_realname);
        nickNameEdit = findViewById(R.id.et_nickname);
        characterLayout = findViewById(R.id.rl_character);
        characterLayout.setOnClickListener(this);

        characterText = findViewById(R.id.tv_character);
        receptionVolumeEdit = findViewById(R.id.et_reception_volume);
        accountEdit = findViewById(R.id.et_account);
        passwordEdit = findViewById(R.id.et_password);
        passwordConfirmEdit = findViewById(R.id.et_password_confirm);

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // Modal and not cancelable by touch or back, so it stays up until a callback in submit or
        // createUser dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求网络中...");

    }

    /**
     * Validates in a fixed order and stops at the first failure, marking and focusing that field.
     * The order is: required fields, name lengths, account format, role, reception volume,
     * password strength, then password match. Only after all of these pass does it start the
     * two-step network chain.
     */
    private void submit() {
        // Reset errors.
        realNameEdit.setError(null);
        nickNameEdit.setError(null);
        receptionVolumeEdit.setError(null);
        accountEdit.setError(null);
        passwordEdit.setError(null);
        passwordConfirmEdit.setError(null);

        // Store values at the time of the submit attempt.
        final String realname = realNameEdit.getText().toString().trim();
        final String nickname = nickNameEdit.getText().toString().trim();
        final String receptionVolume = receptionVolumeEdit.getText().toString().trim();
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        String passwordConfirm = passwordConfirmEdit.getText().toString().trim();

        // When several fields are empty, only the first in form order gets the error. For example,
        // an empty nickname and an empty account mark just the nickname.
        if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(receptionVolume)
                || TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {

            if (TextUtils.isEmpty(realname)) {
                realNameEdit.setError(getString(R.string.error_field_required));
                realNameEdit.requestFocus();
            } else if (TextUtils.isEmpty(nickname)) {
                nickNameEdit.setError(getString(R.string.error_field_required));
                nickNameEdit.requestFocus();
            } else if (TextUtils.isEmpty(receptionVolume)) {
                receptionVolumeEdit.setError(getString(R.string.error_field_required));
                receptionVolumeEdit.requestFocus();
            } else if (TextUtils.isEmpty(account)) {
                accountEdit.setError(getString(R.string.error_field_required));
                accountEdit.requestFocus();
            } else if (TextUtils.isEmpty(password)) {
                passwordEdit.setError(getString(R.string.error_field_required));
                passwordEdit.requestFocus();
            } else if (TextUtils.isEmpty(passwordConfirm)) {
                passwordConfirmEdit.setError(getString(R.string.error_field_required));
                passwordConfirmEdit.requestFocus();
            }

            return;
        }

        // Lengths count chars after trimming, so a 7-character name is rejected while surrounding
        // spaces are not counted.
        if (realname.length() > 6) {
            realNameEdit.setError("真实姓名不能超过6位");
            realNameEdit.requestFocus();
            return;
        }

        if (nickname.length() > 16) {
            nickNameEdit.setError("昵称长度需介于1~16 个字符");
            nickNameEdit.requestFocus();
            return;
        }

        if (!PasswordUtils.isValidAccount(account)) {
            accountEdit.setError("账户由5-16位字母、数字及_组成，首字符必须是字母或数字");
            accountEdit.requestFocus();
            return;
        }

        // The role is not a text field, so a toast is used instead of setError.
        if (characterType == 0) {
            ToastUtils.show(this, "请选择角色");
            return;
        }

        // The value must parse as a positive int. "5" passes, "0" or "-3" gets the
        // greater-than-zero error, and "abc" or "3000000000" throws and gets the invalid-number
        // error. The key callback parses the value again and relies on this check having passed so
        // that it does not throw.
        try {
            if (Integer.parseInt(receptionVolume) <= 0) {
                receptionVolumeEdit.setError("接待量必须大于零");
                receptionVolumeEdit.requestFocus();
                return;
            }
        } catch (NumberFormatException e) {
            // A number too large for an int, or not a number at all
            receptionVolumeEdit.setError("请输入有效的接待量");
            receptionVolumeEdit.requestFocus();
            return;
        }

        if (!PasswordUtils.isValidPassword(password)) {
            passwordEdit.setError("密码应为字母、数字、符号中至少2种组成的6-18位字符");
            passwordEdit.requestFocus();
            return;
        }

        // Compares trimmed values, so passwords differing only in outer spaces count as equal.
        if (!password.equals(passwordConfirm)) {
            ToastUtils.show(this, "密码前后不一致");
            return;
        }

        // Shown only once every validation step above has passed.
        progressDialog.show();

        // Step one fetches the public key with the stored access token. The password is encrypted
        // only inside the success callback, so createUser never runs before a key has arrived.
        try {
            GetRequest<String> publicKeyRequest = OkGo.<String>get(ApiConstants.userPublicKeyUrl())
                    .headers("access_token", ZYCSApplication.getToken());

            publicKeyRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {

                    String respData = response.body();
                    // These defaults send a malformed body to the error branch: if parsing fails,
                    // code stays 0 and the code == 1 test fails.
                    int code = 0;
                    String key = "";
                    try {
                        JSONObject object = new JSONObject(respData);
                        code = object.getInt("code");
                        key = object.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code == 1) {

                        try {
                            // Encrypts the plain password with the fetched key and Base64-encodes
                            // it with the URL-safe alphabet. Any exception here, including one
                            // caused by a bad key, dismisses the spinner and shows a generic error
                            // toast.
                            byte[] enPwd = AesUtils.rsaEncrypt(password, key);
                            String encPwd = Base64.encodeToString(enPwd, Base64.URL_SAFE);

                            // The spinner stays up here; the create request's onFinish dismisses
                            // it.
                            createUser(account, nickname, realname, Integer.parseInt(receptionVolume), encPwd, characterType);

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            ToastUtils.show(AddUserActivity.this, "出错了");
                        }

                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.show(AddUserActivity.this, "出错了");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A message is shown only when the failed response carries an exception.
                    Throwable throwable = response.getException();
                    if (throwable != null) {
                        ToastUtils.show(AddUserActivity.this, throwable.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Step two: posts the new user as JSON to the user root URL with the access token. maxVisitors
     * arrives already parsed to an int, and the single role goes as a one-element array.
     */
    private void createUser(String loginName, String nickName, String realName, int maxVisitors, String encPwd, int roleId) {
        try {

            Map<String, Object> map = new HashMap<>();
            map.put("loginName", loginName);
            map.put("nickName", nickName);
            map.put("realName", realName);
            map.put("maxVisitors", maxVisitors);
            map.put("encPwd", encPwd);
            // JSONObject(Map) wraps the int array as a JSON array, giving for example
            // "roleIds":[2].
            map.put("roleIds", new int[]{roleId});

            JSONObject object = new JSONObject(map);

            PostRequest<LzyResponse<LoginInfo>> addUserRequest = OkGo.<LzyResponse<LoginInfo>>post(ApiConstants.userRootUrl())
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(object);

            addUserRequest.execute(new DialogCallback<LzyResponse<LoginInfo>>(AddUserActivity.this, false) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(Response<LzyResponse<LoginInfo>> response) {
                    ToastUtils.show(ZYCSApplication.getInstance(), "添加成功");
                    // RESULT_OK carries no data. The toast uses the application context because
                    // the activity finishes right after.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Response<LzyResponse<LoginInfo>> response) {
                    super.onError(response);
                    Throwable e = response.getException();
                    // Only an IllegalStateException whose message contains 1009 gets the
                    // duplicate-name toast; other errors add nothing here beyond what the
                    // superclass does.
                    if (e instanceof IllegalStateException && e.getMessage().contains("1009")) {
                        ToastUtils.show(AddUserActivity.this, "用户名已存在，创建失败");
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The role id lives in a plain field and its label in a TextView, and neither is restored
        // automatically the way the EditTexts are, so both are saved by hand.
        outState.putInt("characterType", characterType);
        outState.putString("character", characterText.getText().toString().trim());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so characterText already exists when the label is put back.
        if (savedInstanceState != null) {
            characterType = savedInstanceState.getInt("characterType");

            characterText.setText(savedInstanceState.getString("character"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.rl_character:
                // Opens the role picker with the current role id; its answer arrives in
                // onActivityResult.
                RoleSelectionActivity.start(this, characterType, requestCode);
                break;
            case R.id.btn_confirm:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // A missing extra gives 0, which submit treats as no role. Ids outside 1 to 4 are
            // stored but leave the label unchanged.
            characterType = data.getIntExtra("role", 0);
            switch (characterType) {
                case 1:
                    characterText.setText("管理员");
                    break;
                case 2:
                    characterText.setText("普通客服");
                    break;
                case 3:
                    characterText.setText("质检人员");
                    break;
                case 4:
                    characterText.setText("开发人员");
                    break;
            }
        }
    }
}
