/*
 * Shows two tabs in one frame, an agent list and an agent group view, switched by a radio group.
 * Each fragment is created the first time its tab is chosen and added under a tag. After that it
 * is only hidden or shown, so it keeps its state and is not rebuilt. onCreate picks up tagged
 * fragments that survive recreation before initViews shows the first tab. showFragment then hides
 * both fragments and adds or shows the chosen one in a single transaction.
 */
package com.zenlanor.zhiyoucloudservice.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.chat.AgentGroupFragment;
import com.zenlanor.zhiyoucloudservice.chat.AgentManagementFragment;

public class AgentManagementActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener  {

    private ImageButton backButton;
    private RadioGroup seatingGroup;
    private RadioButton agentManagementButton, agentGroupButton;
    private FrameLayout contentFrame;
    /**
     * A null fragment field means that tab has not been added yet, and showFragment relies on this
     * to choose between add and show.
     */
    private AgentManagementFragment agentManagementFragment;
    private AgentGroupFragment agentGroupFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_management);
        // After recreation the restored tabs are reused, so showFragment adds no second copy.
        if (savedInstanceState != null) {
            agentManagementFragment = (AgentManagementFragment) getSupportFragmentManager().findFragmentByTag("agents");
            agentGroupFragment = (AgentGroupFragment) getSupportFragmentManager().findFragmentByTag("groups");
        }
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        seatingGroup = (RadioGroup) findViewById(R.id.rg_seating);
        agentManagementButton = (RadioButton) findViewById(R.id.rb_agent_management);
        agentGroupButton = (RadioButton) findViewById(R.id.rb_agent_group);
        seatingGroup.setOnCheckedChangeListener(this);
        contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        // Shows the agent tab at start without waiting for the radio group to report a change.
        showFragment(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        // Any other id leaves the visible fragment as it is, including the -1 that a cleared group
        // reports.
        switch (i) {
            case R.id.rb_agent_management:
                showFragment(0);
                break;
            case R.id.rb_agent_group:
                showFragment(1);
                break;
            default:
                break;
        }
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both fragments are hidden first so that only the chosen one is visible; the show or add
        // that follows in the same transaction reveals it again.
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (null == agentManagementFragment) {
                    agentManagementFragment = new AgentManagementFragment();
                    // These tags must match the findFragmentByTag lookups in onCreate, or a
                    // recreated activity would stack a second copy.
                    transaction.add(R.id.fl_content, agentManagementFragment, "agents");
                } else {
                    transaction.show(agentManagementFragment);
                }
                break;
            case 1:
                if (null == agentGroupFragment) {
                    agentGroupFragment = new AgentGroupFragment();
                    transaction.add(R.id.fl_content, agentGroupFragment, "groups");
                } else {
                    transaction.show(agentGroupFragment);
                }
                break;
            default:
                break;
        }
        // commit runs the transaction asynchronously, on the main thread after this method
        // returns.
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (null != agentManagementFragment) {
            transaction.hide(agentManagementFragment);
        }
        if (null != agentGroupFragment) {
            transaction.hide(agentGroupFragment);
        }
    }

}
