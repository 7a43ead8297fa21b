/*
 * Edits an existing user's real name, nickname, reception volume and role. The user arrives as a
 * parcelable extra, which initViews uses to prefill the form. submit applies the same checks as
 * the add-user screen, minus account and password, and sends a PUT to that user's path. On success
 * it updates the same AgentInfo object with the new values and hands it back as the "user" extra
 * with RESULT_OK. Role changes go through RoleSelectionActivity and onActivityResult, as when
 * adding a user.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.bean.LoginInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PutRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑用户信息
 */

public class AdminEditorActivity extends BaseActivity {

    private ImageButton backButton;
    private EditText realNameEdit;
    private EditText nickNameEdit;
    private RelativeLayout characterLayout;
    private int characterType;
    private TextView characterText;
    private EditText receptionVolumeEdit;
    private Button confirmButton;

    /**
     * The user being edited. It is read from the intent in onCreate, used to prefill the form and
     * to build the PUT path, and updated and returned on success.
     */
    private AgentInfo agentInfo;

    private int requestCode = 1121;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_editor);

        // Must run before initViews, which reads from agentInfo directly.
        agentInfo = getIntent().getParcelableExtra("AGENTINFO");

        initViews();

    }

    private void initViews() {


        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        realNameEdit = findViewById(R.id.et_realname);
        nickNameEdit = findViewById(R.id.et_nickname);
        receptionVolumeEdit = findViewById(R.id.et_reception_volume);

        // Starts from the user's current role, so submit's role check passes without a new pick
        // whenever the stored role id is nonzero.
        characterType = agentInfo.getRoleId();
        characterLayout = findViewById(R.id.rl_character);
        characterText = findViewById(R.id.tv_character);
        characterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user whose role name is the super-admin label can't open the role picker, so
                // their current role id is sent unchanged.
                if (agentInfo.getRoleName().equals("超级管理员")) {
                    ToastUtils.show(AdminEditorActivity.this, "超级管理员不允许改变角色");
                } else {
                    RoleSelectionActivity.start(AdminEditorActivity.this, characterType, requestCode);
                }
            }
        });

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        realNameEdit.setText(agentInfo.getRealName());
        // Puts the cursor at the end of the prefilled name.
        realNameEdit.setSelection(agentInfo.getRealName().length());
        nickNameEdit.setText(agentInfo.getNickName());
        // Concatenating with an empty string turns the int into text for the field.
        receptionVolumeEdit.setText(agentInfo.getMaxVisitors() + "");
        characterText.setText(agentInfo.getRoleName());

    }

    /**
     * Runs the same checks in the same order as when adding a user, without the account and
     * password steps. It then sends a single PUT request; no key is fetched.
     */
    private void submit() {
        // Reset errors.
        realNameEdit.setError(null);
        nickNameEdit.setError(null);
        receptionVolumeEdit.setError(null);

        // Store values at the time of the submit attempt.
        final String realname = realNameEdit.getText().toString().trim();
        final String nickname = nickNameEdit.getText().toString().trim();
        final String receptionVolume = receptionVolumeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(receptionVolume)) {

            if (TextUtils.isEmpty(realname)) {
                realNameEdit.setError(getString(R.string.error_field_required));
                realNameEdit.requestFocus();
            } else if (TextUtils.isEmpty(nickname)) {
                nickNameEdit.setError(getString(R.string.error_field_required));
                nickNameEdit.requestFocus();
            } else if (TextUtils.isEmpty(receptionVolume)) {
                receptionVolumeEdit.setError(getString(R.string.error_field_required));
                receptionVolumeEdit.requestFocus();
            }

            return;
        }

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

        if (characterType == 0) {
            ToastUtils.show(this, "请选择角色");
            return;
        }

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


        try {

            Map<String, Object> map = new HashMap<>();
            map.put("nickName", nickname);
            map.put("realName", realname);
            // Sent as the trimmed text the user typed, which has already been checked to parse as
            // a positive int. The returned AgentInfo gets the parsed value.
            map.put("maxVisitors", receptionVolume);
            map.put("roleId", characterType);

            JSONObject object = new JSONObject(map);

            // The user's id is appended to the path, so the request targets that one user.
            PutRequest<LzyResponse<LoginInfo>> updateRequest = OkGo.<LzyResponse<LoginInfo>>put(ApiConstants.userPathUrl() + agentInfo.get_id())
                    .headers("access_token", ZYCSApplication.getToken())
                    .upJson(object);

            updateRequest.execute(new DialogCallback<LzyResponse<LoginInfo>>(AdminEditorActivity.this, true) {
                @Override
                public void onSuccess(Response<LzyResponse<LoginInfo>> response) {
                    //设置返回信息
                    agentInfo.setNickName(nickname);
                    agentInfo.setRealName(realname);
                    agentInfo.setMaxVisitors(Integer.parseInt(receptionVolume));
                    agentInfo.setRoleId(characterType);
                    agentInfo.setRoleName(characterText.getText().toString());
                    Intent intent = new Intent();
                    intent.putExtra("user", agentInfo);
                    setResult(Activity.RESULT_OK, intent);
                    ToastUtils.show(ZYCSApplication.getInstance(), "修改成功");
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("characterType", characterType);
        // agentInfo is saved as well, so the recreated screen edits and returns the same record.
        outState.putParcelable("agentInfo", agentInfo);
        outState.putString("character", characterText.getText().toString().trim());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            characterType = savedInstanceState.getInt("characterType");
            agentInfo = savedInstanceState.getParcelable("agentInfo");
            characterText.setText(savedInstanceState.getString("character"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // Same id-to-label mapping as when adding a user; ids outside 1 to 4 keep the previous
            // label.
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
