/*
 * Shows the signed-in user's login name, nickname and real name, read from the values
 * LoginActivity saved through SpUtils. A button opens ChangePasswordActivity. The stored role id
 * is read as well and passed to that screen inside an AgentInfo.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.bean.AgentInfo;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;

public class PersonnalInformationActivity extends BaseActivity {

    private String username;
    private String nickname;
    private String realname;
    private long roleId;

    private ImageButton backButton;
    private TextView usernameView;
    private TextView nicknameView;
    private TextView realnameView;
    private Button changePasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnal_information);

        // Missing keys fall back to empty text, so a user with no saved data sees blank fields
        // rather than a failure.
        username = (String) SpUtils.get(this, ApiConstants.loginNameKey(), "");
        nickname = (String) SpUtils.get(this, ApiConstants.nickNameKey(), "");
        realname = (String) SpUtils.get(this, ApiConstants.realNameKey(), "");
        // The cast needs a Long in storage; LoginActivity stores the role id as a long, and the
        // default -1L is used when no role was saved.
        roleId = (long) SpUtils.get(this, ApiConstants.rolesIdKey(), -1L);

        initViews();

    }

    private void initViews(){
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        usernameView = (TextView) findViewById(R.id.tv_username);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        realnameView = (TextView) findViewById(R.id.tv_realname);
        changePasswordButton = (Button) findViewById(R.id.btn_change_password);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the role id is set on the AgentInfo. It is narrowed from long to int, which
                // leaves ids such as 1 or 2 unchanged.
                AgentInfo agentInfo = new AgentInfo();
                agentInfo.setRoleId(((int) roleId));
                ChangePasswordActivity.start(PersonnalInformationActivity.this, agentInfo);
            }
        });
        usernameView.setText(username);
        nicknameView.setText(nickname);
        realnameView.setText(realname);
    }
}
