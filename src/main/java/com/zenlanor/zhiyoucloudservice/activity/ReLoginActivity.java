/*
 * Signs a user back in. It drops the stored access token, prefills the username, stored password
 * value and domain from preferences, and on submit posts them to the login URL. passwordChanged
 * decides whether the password field holds plain text that must be hashed or the stored hash that
 * is sent as is. A successful login whose first role is 1 or 2 stores the token and profile
 * fields, restarts the push service and returns to the main screen. Other roles only see a toast.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.LoginInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.service.MessagePushService;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.Md5Utils;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReLoginActivity extends BaseActivity {
    /**
     * The value actually sent as the password and, after success, stored under passwordKey. It is
     * set in login() just before the request.
     */
    private String hashedPassword;
    /**
     * Read from passwordKey, where login() stores the hashed value. It is therefore sent unchanged
     * when the field is left untouched.
     */
    private String savedPassword;
    private Button signInButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText ipInput;
    private PushAgent pushAgent;
    private String savedUsername;
    private String savedIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_login);
        pushAgent = PushAgent.getInstance(this);
        // Removes the stored token before anything else; a new one is written only after a
        // successful login.
        SpUtils.remove(this, ApiConstants.accessTokenKey());
        savedUsername = (String) SpUtils.get(this, ApiConstants.loginNameKey(), "");
        savedPassword = (String) SpUtils.get(this, ApiConstants.passwordKey(), "");
        savedIp = (String) SpUtils.get(this, ApiConstants.domainKey(), "");
        usernameInput = (EditText) findViewById(R.id.et_username_input);
        passwordInput = (EditText) findViewById(R.id.et_password);
        ipInput = (EditText) findViewById(R.id.et_ip);
        usernameInput.setText(savedUsername);
        // Puts the cursor at the end of the prefilled name; an empty default gives position 0.
        usernameInput.setSelection(savedUsername.length());
        // Set before the watcher is attached, so prefilling the stored hash does not mark the
        // password as changed.
        passwordInput.setText(savedPassword);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, even retyping the same text, makes login() hash the field content
                // instead of reusing savedPassword.
                passwordChanged = true;
            }
        });
        ipInput.setText(savedIp);

        ipInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom login action id or IME_NULL (an Enter key) submits and
                // consumes the event. Other actions fall through to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    login();
                    return true;
                }
                return false;
            }
        });

        signInButton = (Button) findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }


    /**
     * Checks username, password and domain in that order and flags only the first empty one. The
     * password is checked after trimming but hashed untrimmed, so " a" passes and its leading
     * space becomes part of the hash.
     */
    private void login() {
        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);
        ipInput.setError(null);
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        String ip = ipInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password.trim()) || TextUtils.isEmpty(ip)) {
            if (TextUtils.isEmpty(username)) {
                usernameInput.setError(getString(R.string.error_field_required));
                usernameInput.requestFocus();
            } else if (TextUtils.isEmpty(password.trim())) {
                passwordInput.setError(getString(R.string.error_field_required));
                passwordInput.requestFocus();
            } else {
                ipInput.setError(getString(R.string.error_field_required));
                ipInput.requestFocus();
            }
        } else {
            // An untouched field still holds the saved hash, and hashing it again would send a
            // different value, so it is reused as is.
            if (passwordChanged) {
                hashedPassword = Md5Utils.md5(password);
            } else {
                hashedPassword = savedPassword;
            }
            try {
                HashMap<String, String> loginParam = new HashMap<>();
                loginParam.put("username", username);
                loginParam.put("password", hashedPassword);
                loginParam.put("domain", ip);
                JSONObject jsonObject = new JSONObject(loginParam);

                // This request carries no access_token header, since it is the one that obtains
                // the token.
                PostRequest<LzyResponse<LoginInfo>> loginRequest = OkGo.<LzyResponse<LoginInfo>>post(ApiConstants.loginUrl())
                        .upJson(jsonObject);

                loginRequest.execute(new DialogCallback<LzyResponse<LoginInfo>>(ReLoginActivity.this, true) {

                    @Override
                    public void onSuccess(Response<LzyResponse<LoginInfo>> response) {
                        LoginInfo loginInfo = response.body().data;
                        Logger.info(loginInfo.toString());
                        // Only the first role in the list decides access.
                        long rolesId = loginInfo.getRoles().get(0).get_id();
                        // Only the admin (1) and normal (2) roles may sign in
                        if (rolesId == 1L || rolesId == 2L) {
                            ZYCSApplication.setToken(loginInfo.getAccess_token());
                            Map<String, Object> map = new HashMap<>();
                            map.put(ApiConstants.userIdKey(), loginInfo.get_id());
                            map.put(ApiConstants.passwordKey(), hashedPassword);
                            map.put(ApiConstants.accessTokenKey(), loginInfo.getAccess_token());
                            map.put(ApiConstants.loginNameKey(), loginInfo.getLoginName());
                            map.put(ApiConstants.domainKey(), loginInfo.getDomain());
                            map.put(ApiConstants.comIdKey(), loginInfo.getComId());
                            map.put(ApiConstants.realNameKey(), loginInfo.getRealName());
                            map.put(ApiConstants.nickNameKey(), loginInfo.getNickName());
                            map.put(ApiConstants.rolesIdKey(), rolesId);
                            map.put(ApiConstants.rolesIdentifierKey(), loginInfo.getRoles().get(0).getIdentifier());
                            map.put(ApiConstants.rolesNameKey(), loginInfo.getRoles().get(0).getName());
                            map.put(ApiConstants.expiresInKey(), loginInfo.getExpires_in());
                            // All values go to preferences in one call. This includes
                            // hashedPassword, so the next re-login can prefill and reuse it.
                            SpUtils.put(ZYCSApplication.getInstance(), map);
                            final Intent messageService = new Intent(ReLoginActivity.this, MessagePushService.class);
                            // Stop is called before start so an already running instance is
                            // stopped and started again after the new token is stored.
                            stopService(messageService);
                            startService(messageService);
                            Intent mainPage = new Intent(ReLoginActivity.this, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the
                            // task and removes the activities above it, instead of stacking a new
                            // one.
                            mainPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainPage);
                            finish();
                        } else {
                            ToastUtils.show(ReLoginActivity.this, "质检及开发人员相关功能尚未开放，敬请期待");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts false so a login with the prefilled field reuses the stored hash. It is saved and
     * restored with the instance state.
     */
    private boolean passwordChanged = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trimmed field texts are saved together with the flag, so a restored plain-text
        // password is still hashed on submit.
        outState.putString("mUsername", usernameInput.getText().toString().trim());
        outState.putString("mPassword", passwordInput.getText().toString().trim());
        outState.putString("mIp", ipInput.getText().toString().trim());
        outState.putBoolean("hashChanged", passwordChanged);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            usernameInput.setText(savedInstanceState.getString("mUsername"));
            // This setText fires the watcher and sets passwordChanged to true. That is why the
            // flag is restored on the next line, after it, so the saved value wins.
            passwordInput.setText(savedInstanceState.getString("mPassword"));
            ipInput.setText(savedInstanceState.getString("mIp"));
            passwordChanged = savedInstanceState.getBoolean("hashChanged");
        }
    }
}
