/*
 * Collects a user name, password and server domain, signs in against the login endpoint and, on
 * success, stores the session and opens the main screen. onCreate clears any stored access token
 * and prefills the three fields from SpUtils. The sign-in button and the editor action on the
 * domain field both call attemptLogin. attemptLogin validates the input, picks either a fresh MD5
 * hash or the already stored hash, and posts JSON through OkGo. Its callback saves the returned
 * profile, registers a push alias and starts MainActivity. The passwordEdited flag ties together
 * the text watcher, attemptLogin and instance-state saving.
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
import com.zenlanor.zhiyoucloudservice.util.ActivityUtils;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.Md5Utils;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆界面
 */

public class LoginActivity extends BaseActivity {
    /**
     * The Edittext of username input.
     */
    private EditText usernameInput;
    /**
     * The Edittext of password.
     */
    private EditText passwordInput;
    /**
     * The Edittext of ip hostname.
     */
    private EditText ipInput;
    /**
     * The Button of signing in.
     */
    private Button signInButton;
    /**
     * 已保存的用户名
     */
    private String savedUsername;
    /**
     * 已保存的密码
     */
    private String savedPassword;
    /**
     * 已保存的IP
     */
    private String savedIp;
    /**
     * 是否修改了密码
     */
    private boolean passwordEdited = false;
    /**
     * The hash actually sent; kept as a field because the asynchronous success callback stores it
     * under the password key after the request returns.
     */
    private String hashedPassword;
    /**
     * Umeng push agent, obtained in onCreate and used after login to bind the user id as an alias.
     */
    private PushAgent pushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //友盟推送
        pushAgent = PushAgent.getInstance(this);
        //先清除token
        SpUtils.remove(this, ApiConstants.accessTokenKey());
        //获取已保存的用户名
        savedUsername = (String) SpUtils.get(this, ApiConstants.loginNameKey(), "");
        //获取已保存的密码
        savedPassword = (String) SpUtils.get(this, ApiConstants.passwordKey(), "");
        //获取已保存的Ip
        savedIp = (String) SpUtils.get(this, ApiConstants.domainKey(), "");

        // By this point the stored access token has been removed, so no token from an earlier
        // session stays saved while this screen is up. The saved password read above is the MD5
        // hash written by an earlier successful login, not the plain text.
        usernameInput = (EditText) findViewById(R.id.et_username_input);
        passwordInput = (EditText) findViewById(R.id.et_password);
        ipInput = (EditText) findViewById(R.id.et_ip);

        //设置编辑框默认用户名,并且将光标定位到最后
        usernameInput.setText(savedUsername);
        // Places the cursor after the prefilled name; an empty saved name gives position 0.
        usernameInput.setSelection(savedUsername.length());
        //设置编辑框默认密码,并且设置了内容修改监听
        passwordInput.setText(savedPassword);
        // The watcher is attached after the prefill on the line above, so loading the saved hash
        // into the field does not count as an edit. Any later change sets passwordEdited, and
        // attemptLogin then hashes the field contents instead of reusing the stored hash.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordEdited = true;//内容被修改
            }
        });
        //设置编辑框默认ip
        ipInput.setText(savedIp);
        //设置编辑栏回车监听(登陆)
        ipInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Covers both the keyboard's custom login action and IME_NULL, which a hardware
                // Enter key reports; returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        signInButton = (Button) findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * 进行登陆验证
     */
    private void attemptLogin() {
        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);
        ipInput.setError(null);
        // Store values at the time of the login attempt.
        String username = usernameInput.getText().toString().trim();
        // The password is read untrimmed so spaces reach the hash, but it is trimmed for the
        // emptiness check below.
        String password = passwordInput.getText().toString();
        String ip = ipInput.getText().toString().trim();


        //检查用户名、密码合法性并取出其中一个错误注入
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password.trim()) || TextUtils.isEmpty(ip)) {
            // Only one error is shown per attempt, checked in the order name, password, domain.
            // For example, an empty name with an empty domain flags and focuses only the name
            // field.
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
            //MD5加密
            if (passwordEdited) {
                // If the field was edited, the typed text is hashed. If not, the field still holds
                // the stored hash, so that hash is sent as is rather than hashed a second time.
                hashedPassword = Md5Utils.md5(password);
            } else {
                hashedPassword = savedPassword;
            }

            try {
                //json形式
                HashMap<String, String> jsonMap = new HashMap();
                // The body uses the keys username, password and domain; the domain value is
                // whatever was typed in the IP field.
                jsonMap.put("username", username);
                jsonMap.put("password", hashedPassword);
                jsonMap.put("domain", ip);
                JSONObject jsonObject = new JSONObject(jsonMap);

                //loadingDialog
                OkGo.<LzyResponse<LoginInfo>>post(ApiConstants.loginUrl())
                        .upJson(jsonObject)
                        .execute(new DialogCallback<LzyResponse<LoginInfo>>(this, true) {
                            @Override
                            public void onSuccess(Response<LzyResponse<LoginInfo>> response) {

                                LoginInfo loginInfo = response.body().data;
                                Logger.info(loginInfo.toString());
                                // Only the first role in the list decides access. Role ids 1 and 2
                                // proceed; any other id shows a toast and the user stays on this
                                // screen.
                                long roleId = loginInfo.getRoles().get(0).get_id();
                                if (roleId == 1 || roleId == 2) {
                                    //存储AccessToken;
                                    ZYCSApplication.setToken(loginInfo.getAccess_token());

                                    // Everything later screens read from SpUtils is written in one
                                    // put call. This includes the hash, so the next launch can
                                    // prefill the password field and send it unchanged.
                                    Map<String, Object> stringObjectMap = new HashMap<>();
                                    stringObjectMap.put(ApiConstants.userIdKey(), loginInfo.get_id());
                                    stringObjectMap.put(ApiConstants.passwordKey(), hashedPassword);
                                    stringObjectMap.put(ApiConstants.accessTokenKey(), loginInfo.getAccess_token());
                                    stringObjectMap.put(ApiConstants.loginNameKey(), loginInfo.getLoginName());
                                    stringObjectMap.put(ApiConstants.domainKey(), loginInfo.getDomain());
                                    stringObjectMap.put(ApiConstants.comIdKey(), loginInfo.getComId());
                                    stringObjectMap.put(ApiConstants.realNameKey(), loginInfo.getRealName());
                                    stringObjectMap.put(ApiConstants.nickNameKey(), loginInfo.getNickName());
                                    stringObjectMap.put(ApiConstants.rolesIdKey(), roleId);
                                    stringObjectMap.put(ApiConstants.rolesIdentifierKey(), loginInfo.getRoles().get(0).getIdentifier());
                                    stringObjectMap.put(ApiConstants.rolesNameKey(), loginInfo.getRoles().get(0).getName());
                                    stringObjectMap.put(ApiConstants.expiresInKey(), loginInfo.getExpires_in());
                                    //sp保存相关信息
                                    SpUtils.put(ZYCSApplication.getInstance(), stringObjectMap);
                                    //友盟推送——添加别名
                                    pushAgent.setAlias(loginInfo.get_id() + "", "USER_ID", new UTrack.ICallBack() {
                                        @Override
                                        public void onMessage(boolean isSuccess, String message) {
                                            // The alias result is only logged; the activity switch
                                            // below does not wait for it, so login continues
                                            // whether or not registration succeeds.
                                            Logger.info("addAlias:" + isSuccess);
                                        }
                                    });

                                    //进入主界面
                                    if (!ActivityUtils.isActivityRunning(LoginActivity.this, MainActivity.class)) {
                                        // Starts MainActivity only when one is not already
                                        // running, which avoids a second copy; finish then removes
                                        // the login screen in both cases.
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    }
                                    finish();
                                } else {
                                    ToastUtils.show(LoginActivity.this, "质检及开发人员相关功能尚未开放，敬请期待");
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the current field texts and the edit flag across recreation, under the keys read
        // back in onRestoreInstanceState.
        savedInstanceState.putString("mUsername", usernameInput.getText().toString().trim());
        savedInstanceState.putString("mPassword", passwordInput.getText().toString());
        savedInstanceState.putString("mIp", ipInput.getText().toString().trim());
        savedInstanceState.putBoolean("hashChanged", passwordEdited);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            usernameInput.setText(savedInstanceState.getString("mUsername"));
            passwordInput.setText(savedInstanceState.getString("mPassword"));
            ipInput.setText(savedInstanceState.getString("mIp"));
            // Must come after the setText calls. Restoring the password text fires the watcher and
            // sets passwordEdited to true; this line then puts back the saved value, so an
            // untouched stored hash is not hashed again.
            passwordEdited = savedInstanceState.getBoolean("hashChanged");
        }
    }
}
