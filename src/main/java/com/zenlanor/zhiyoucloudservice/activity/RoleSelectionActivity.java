/*
 * Lets the user pick one of four roles and returns its number to the caller. start() passes the
 * current role as CURRENT_ROLE, and that role's button is pre-checked and marked with a checkmark
 * drawable. onCheckedChanged maps the checked button to a role number and keeps the checkmark on
 * that button alone. Commit returns the number in the "role" extra with RESULT_OK.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.util.ToastUtils;

public class RoleSelectionActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * 0 when the caller passed no role, which checks no button.
     */
    private int currentRole;
    /**
     * 0 until a button is chosen, and commit refuses to return 0.
     */
    private int selectedRole;
    private ImageButton backButton;
    private RadioGroup rolesGroup;
    private Button commitButton;
    private RadioButton adminRadio;
    private RadioButton developRadio;
    private RadioButton normalRadio;
    private RadioButton qualityRadio;

    /**
     * The caller reads the chosen role from the "role" int extra in onActivityResult for this
     * requestCode.
     */
    public static void start(Activity context, int currentRole, int requestCode) {
        Intent intent = new Intent(context, RoleSelectionActivity.class);
        intent.putExtra("CURRENT_ROLE", currentRole);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_selection);
        currentRole = getIntent().getIntExtra("CURRENT_ROLE", 0);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rolesGroup = (RadioGroup) findViewById(R.id.rg_roles);
        adminRadio = (RadioButton) findViewById(R.id.rb_admin);
        developRadio = (RadioButton) findViewById(R.id.rb_develop);
        normalRadio = (RadioButton) findViewById(R.id.rb_normal);
        qualityRadio = (RadioButton) findViewById(R.id.rb_quality);
        rolesGroup.setOnCheckedChangeListener(this);
        // Role ids: 1 admin, 2 normal, 3 quality, 4 develop
        switch (currentRole) {
            case 1:
                adminRadio.setChecked(true);
                adminRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                break;
            case 2:
                normalRadio.setChecked(true);
                normalRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                break;
            case 3:
                qualityRadio.setChecked(true);
                qualityRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                break;
            case 4:
                developRadio.setChecked(true);
                developRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                break;
            // Values outside 1 to 4, including the 0 default, leave every button unchecked and
            // without a checkmark.
            default:
                break;
        }
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the quality button, for example, sets 3, which is returned in the
                // extra. With nothing chosen, a toast asks for a role and the screen stays open.
                if (selectedRole != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("role", selectedRole);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(RoleSelectionActivity.this, "请选择角色");
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are kept so a recreated screen still returns the last choice.
        outState.putInt("currentRole", currentRole);
        outState.putInt("selectedRole", selectedRole);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentRole = savedInstanceState.getInt("currentRole");
            selectedRole = savedInstanceState.getInt("selectedRole");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Clearing all four first removes the checkmark from the previous choice, so only the
        // newly checked button shows it.
        clearChecked();
        // develop maps to 4 and normal to 2, the same numbering initViews uses for the incoming
        // role.
        switch (checkedId) {
            case R.id.rb_admin:
                selectedRole = 1;
                adminRadio.setChecked(true);
                adminRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                break;
            case R.id.rb_develop:
                selectedRole = 4;
                developRadio.setChecked(true);
                developRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                break;
            case R.id.rb_normal:
                selectedRole = 2;
                normalRadio.setChecked(true);
                normalRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                break;
            case R.id.rb_quality:
                selectedRole = 3;
                qualityRadio.setChecked(true);
                qualityRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Unchecks every button and removes its end drawable by passing 0 for all four drawable
     * positions.
     */
    private void clearChecked() {
        adminRadio.setChecked(false);
        adminRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        normalRadio.setChecked(false);
        normalRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        qualityRadio.setChecked(false);
        qualityRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        developRadio.setChecked(false);
        developRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }
}
