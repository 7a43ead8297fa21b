/*
 * Shows the settings screen for a logged-in account and sends each row tap to a screen, a dialog
 * or a web page. The role and user ids read from SpUtils in onResume decide two things: whether
 * the first row opens personal or corporate information, and whether agent management is shown.
 * The ids are also saved across recreation. The clear-cache, contact and logout dialogs all
 * inflate one layout in a transparent window and rewrite its title, text and confirm label as
 * needed. Confirming logout calls the logout endpoint. Only on success does it unbind the push
 * alias, stop the push service, reset preferences except login name and domain, and return to
 * LoginActivity.
 */
package com.zenlanor.zhiyoucloudservice.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;
import com.zenlanor.zhiyoucloudservice.ZYCSApplication;
import com.zenlanor.zhiyoucloudservice.activity.AgentManagementActivity;
import com.zenlanor.zhiyoucloudservice.activity.CorporateInformationActivity;
import com.zenlanor.zhiyoucloudservice.activity.LoginActivity;
import com.zenlanor.zhiyoucloudservice.activity.PersonnalInformationActivity;
import com.zenlanor.zhiyoucloudservice.activity.WebviewActivity;
import com.zenlanor.zhiyoucloudservice.bean.CompanyInfo;
import com.zenlanor.zhiyoucloudservice.callback.DialogCallback;
import com.zenlanor.zhiyoucloudservice.callback.LzyResponse;
import com.zenlanor.zhiyoucloudservice.other.ApiConstants;
import com.zenlanor.zhiyoucloudservice.service.MessagePushService;
import com.zenlanor.zhiyoucloudservice.util.CacheUtils;
import com.zenlanor.zhiyoucloudservice.util.Logger;
import com.zenlanor.zhiyoucloudservice.util.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout corporateInfoLayout;
    private RelativeLayout agentManagementLayout;
    private RelativeLayout cacheLayout;
    private RelativeLayout contactUsLayout;
    private RelativeLayout aboutUsLayout;
    private TextView cacheSizeText;
    private Button exitButton;
    /**
     * Role and user ids, -1 when nothing is stored. They are restored in onCreate but replaced
     * from preferences on every onResume. userId is the push alias removed on logout.
     */
    private long userId;
    private long roleId;
    /**
     * Push client obtained in onCreate; it is used only after a successful logout, to delete the
     * user alias.
     */
    private PushAgent pushAgent;
    /**
     * Label of the first row; onResume renames it when roleId is 2.
     */
    private TextView corporateInfoText;

    /**
     * Restores the ids under the same keys that onSaveInstanceState writes; with no saved state
     * they stay 0 until onResume loads them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushAgent = PushAgent.getInstance(getActivity());
        Logger.info("SettingFragment", "onCreate");
        if (savedInstanceState != null) {
            roleId = savedInstanceState.getLong("longRoleId");
            userId = savedInstanceState.getLong("longUserId");
        }
    }

    /**
     * Inflates the layout and binds every view before returning, so the fields read by onResume
     * and onClick are set by the time either runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info("SettingFragment", "initViews");
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        // corporateInfoLayout is bound to the corporate-information row and aboutUsLayout to the
        // about-us row. onClick dispatches on view id, so the field names do not decide which
        // screen opens.
        corporateInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_corporate_information);
        corporateInfoText = (TextView) view.findViewById(R.id.tv_corporate_information);
        agentManagementLayout = (RelativeLayout) view.findViewById(R.id.rl_agent_management);
        cacheLayout = (RelativeLayout) view.findViewById(R.id.rl_cache);
        contactUsLayout = (RelativeLayout) view.findViewById(R.id.rl_contact_us);
        aboutUsLayout = (RelativeLayout) view.findViewById(R.id.rl_about_us);
        exitButton = (Button) view.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        corporateInfoLayout.setOnClickListener(this);
        agentManagementLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);

        cacheSizeText = (TextView) view.findViewById(R.id.tv_cache);
        // The size text starts empty, so if CacheUtils throws, the label is left blank and the
        // screen still opens.
        String totalCacheSize = "";
        try {
            totalCacheSize = CacheUtils.getTotalCacheSize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheSizeText.setText(totalCacheSize);
    }

    /**
     * Rereads the ids on every resume, so a changed stored role shows up on return. Example:
     * roleId 1 shows agent management and keeps the corporate label; roleId 2 hides agent
     * management and switches the label to personal information; -1 (nothing stored) hides agent
     * management.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SettingFragment", "onResume");
        roleId = (long) SpUtils.get(getActivity(), ApiConstants.rolesIdKey(), -1L);
        userId = (long) SpUtils.get(getActivity(), ApiConstants.userIdKey(), -1L);
        // The label is only set here and never set back, so once renamed for role 2 it keeps that
        // text for the life of this view.
        if (roleId == 2) {
            corporateInfoText.setText("个人信息");
        }
        if (roleId == 1) {
            agentManagementLayout.setVisibility(View.VISIBLE);
        } else {
            agentManagementLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every row and the exit button share this listener; the view id picks the branch, and unknown
     * ids do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_corporate_information:
                // Uses the roleId loaded in the last onResume, so the screen opened matches the
                // label onResume set.
                if (roleId == 2) {
                    startActivity(new Intent(getActivity(), PersonnalInformationActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), CorporateInformationActivity.class));
                }

                break;
            case R.id.rl_agent_management:
                startActivity(new Intent(getActivity(), AgentManagementActivity.class));
                break;
            case R.id.rl_cache:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The cache, contact and exit dialogs all inflate this same layout; this branch
                // keeps its default title, description and button text.
                final View dialogView = View.inflate(getActivity(), R.layout.dia_clear_cache, null);
                builder.setView(dialogView);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                // The fully transparent ColorDrawable means only the inflated layout's own
                // background is visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
                Button confirmButton = (Button) dialogView.findViewById(R.id.btn_confirm);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CacheUtils.clearAllCache(getActivity());
                        // The label is set to a fixed zero value rather than recomputed through
                        // CacheUtils after clearing.
                        cacheSizeText.setText("0KB");
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
            case R.id.rl_contact_us:
                AlertDialog.Builder contactBuilder = new AlertDialog.Builder(getActivity());
                // Same layout as the cache dialog; the title, description and confirm label are
                // overwritten below.
                View contactView = View.inflate(getActivity(), R.layout.dia_clear_cache, null);
                contactBuilder.setView(contactView);
                contactBuilder.setCancelable(true);
                final AlertDialog contactDialog = contactBuilder.create();
                Window contactWindow = contactDialog.getWindow();
                contactWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView contactTitle = (TextView) contactView.findViewById(R.id.tv_title);
                TextView contactDesc = (TextView) contactView.findViewById(R.id.tv_desc);
                contactTitle.setText("联系我们");
                contactDesc.setText("010-55501234");
                Button contactCancelButton = (Button) contactView.findViewById(R.id.btn_cancel);
                Button contactConfirmButton = (Button) contactView.findViewById(R.id.btn_confirm);
                contactConfirmButton.setText("呼叫");
                contactCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contactDialog.dismiss();
                    }
                });
                contactConfirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contactDialog.dismiss();
                        // ACTION_CALL places the call directly rather than opening the dialer; the
                        // dialog is dismissed before the call activity starts.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "010-55501234"));
                        startActivity(intent);
                    }
                });
                contactDialog.show();
                break;
            case R.id.rl_about_us:
                WebviewActivity.start(getActivity(), "https://m.company.example/");
                break;
            case R.id.btn_exit:
                AlertDialog.Builder exitBuilder = new AlertDialog.Builder(getActivity());
                View exitView = View.inflate(getActivity(), R.layout.dia_clear_cache, null);
                exitBuilder.setView(exitView);
                exitBuilder.setCancelable(true);
                final AlertDialog exitDialog = exitBuilder.create();
                Window exitWindow = exitDialog.getWindow();
                exitWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView exitTitle = (TextView) exitView.findViewById(R.id.tv_title);
                TextView exitDesc = (TextView) exitView.findViewById(R.id.tv_desc);
                exitTitle.setText("退出登录");
                exitDesc.setText("确定要退出当前账号吗?");

                Button exitCancelButton = (Button) exitView.findViewById(R.id.btn_cancel);
                Button exitConfirmButton = (Button) exitView.findViewById(R.id.btn_confirm);
                exitCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitDialog.dismiss();
                    }
                });
                exitConfirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the request starts. Logout only takes effect in
                        // the request's onSuccess; this class adds no failure handling, so on
                        // error the user stays logged in.
                        exitDialog.dismiss();
                        logoutApi();
                    }
                });
                exitDialog.show();
                break;
            default:
                break;

        }
    }


    /**
     * Sends the logout request with the current access token; the response body is not read. Local
     * state is torn down only in onSuccess, so a failed request leaves the session, push alias and
     * preferences as they were.
     */
    private void logoutApi() {
        try {
            GetRequest<LzyResponse<CompanyInfo>> request = OkGo.<LzyResponse<CompanyInfo>>get(ApiConstants.logoutUrl())
                    .headers("access_token", ZYCSApplication.getToken());

            request.execute(new DialogCallback<LzyResponse<CompanyInfo>>(getActivity(), false) {
                @Override
                public void onSuccess(Response<LzyResponse<CompanyInfo>> response) {

                    // Removes the push alias bound to this user id as a string; for example,
                    // userId 42 becomes "42". The result is only logged and does not hold up the
                    // steps after it.
                    pushAgent.deleteAlias(userId + "", "USER_ID", new UTrack.ICallBack() {

                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            Logger.info("deleteAlias:" + isSuccess);
                        }
                    });
                    Intent intentPush = new Intent(getActivity(), MessagePushService.class);
                    getActivity().stopService(intentPush);
                    // Login name and domain must be read before SpUtils.clear wipes them. They are
                    // then written back, so they survive logout while every other stored value,
                    // including the role and user ids, is removed.
                    String account = (String) SpUtils.get(getActivity(), ApiConstants.loginNameKey(), "");
                    String companyShortName = (String) SpUtils.get(getActivity(), ApiConstants.domainKey(), "");
                    SpUtils.clear(getActivity());
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put(ApiConstants.loginNameKey(), account);
                    userMap.put(ApiConstants.domainKey(), companyShortName);
                    SpUtils.put(ZYCSApplication.getInstance(), userMap);

                    // Opens the login screen and finishes the host activity, so this settings
                    // screen is not left on the back stack.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys must match those read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("longRoleId", roleId);
        outState.putLong("longUserId", userId);
    }
}
