/*
 * Holds the fixed strings and numbers the client shares with its backend: key names, numeric
 * result codes and endpoint URLs. Every endpoint method except mcUrl joins a relative path onto
 * HOST_URL, so those calls all follow a single base address fixed once when the class initializes.
 * mcUrl is resolved separately on each call. The key and code accessors return the matching
 * constants, so callers can go through methods instead of the fields.
 */
package com.zenlanor.zhiyoucloudservice.other;

public class ApiConstants {
    //key的名字
    public static final String TAG_PASSWORD = "PASSWORD";
    public static final String TAG_DOMAIN = "domain";
    public static final String TAG_LOGINNAME = "loginName";
    public static final String TAG_COMID = "comId";
    public static final String TAG_STATUSINFO = "status_info";
    public static final String TAG_ACCESS_TOKEN = "access_token";
    public static final String TAG_EXPIRES_IN = "expires_in";
    public static final String TAG_ROLES_ID = "roles_id";
    public static final String TAG_ROLES_NAME = "roles_name";
    public static final String TAG_ROLES_IDENTIFIER = "roles_identifier";
    public static final String TAG_USER_ID = "userId";
    public static final String TAG_REAL_NAME = "realName";
    public static final String TAG_NICK_NAME = "nickName";

    /**
     * Built once when the class initializes, from the zycs.host system property (or the default
     * when it is unset) plus /api/v1/. Setting the property after the class is first used changes
     * no URL below. A base ending in a slash would give a double slash: with host h, HOST_URL is
     * h/api/v1/ and loginUrl returns h/api/v1/login.
     */
    public static final String HOST_URL = System.getProperty("zycs.host", "https://app-api.service.example") + "/api/v1/";

    /**
     * The getCodeNNNNN accessors further down return these values. Each accessor's digits match
     * the value it returns, except getCode2027.
     */
    public static final int SYSTEM_ERROR = 20001;
    public static final int SYSTEM_PARAMS_ERROR = 20002;
    public static final int SYSTEM_PARSE_ERROR = 20003;
    public static final int SYSTEM_PROGRAM_ERROR = 20004;
    public static final int SYSTEM_SERVEICE_ERROR = 20005;
    public static final int USER_AUTH_ERROR = 20010;
    public static final int USER_AUTH_FAILED_NOT_TEAM = 20011;
    public static final int USER_STATUS_ERROR = 20012;
    public static final int USER_DEVICE_AUTH_FAILED = 20021;
    public static final int USER_ALL_DEVICE_AUTH_FAILED = 20022;
    public static final int THIRD_PICK_SUCCESS = 20023;
    public static final int THIRD_PICK_FAILED = 20024;
    public static final int THIRD_PICK_ID_ERROR = 20025;
    public static final int THIRD_PICK_ID_FAILED = 20026;
    public static final int THIRD_REGISTER_SUCCESS = 20027;

    /**
     * Each endpoint method builds a new string on every call from HOST_URL and adds no query
     * parameters or ids itself.
     */
    public static String loginUrl(){
        return HOST_URL+"login";
    }
    public static String userInfoUrl(){
        return  HOST_URL + "user/info";
    }
    public static String imSessionMyUrl(){
        return  HOST_URL + "im/session/my";
    }
    public static String imSessionAllUrl(){
        return  HOST_URL + "im/session/all";
    }

    public static String userSuspendUrl(){
        return  HOST_URL + "user/suspend";
    }

    public static String userOnlineUrl(){
        return  HOST_URL + "user/online";
    }

    public static String userLittleRestUrl(){
        return  HOST_URL + "user/little-rest";
    }

    /**
     * Unlike HOST_URL, this property is read on every call, so a change to zycs.mc applies at
     * once. No /api/v1/ prefix or path is added.
     */
    public static String mcUrl(){
        return System.getProperty("zycs.mc", "https://mc.service.example");
    }

    public static String imSessionQueueUrl(){
        return  HOST_URL + "im/session/queue";
    }

    public static String imChatHistoryUrl(){
        return  HOST_URL + "im/chat/history";
    }
    public static String imChatMsgSendUrl(){
        return  HOST_URL + "im/chat/msg/send";
    }
    public static String imChatImageUploadUrl(){
        return  HOST_URL + "im/chat/image/upload";
    }

    public static String imSessionTerminateUrl(){
        return  HOST_URL + "im/session/terminate";
    }
    public static String imChatMsgReadUrl(){
        return  HOST_URL + "im/chat/msg/read";
    }

    public static String imSessionEmitUrl(){
        return  HOST_URL + "im/session/emit";
    }

    public static String imSessionInvolveUrl(){
        return  HOST_URL + "im/session/involve";
    }
    public static String imTeamUsersUrl(){
        return  HOST_URL + "im/team/users";
    }


    public static String imSessionEvaluateUrl(){
        return  HOST_URL + "im/session/evaluate";
    }

    public static String imSessionHistoryUrl(){
        return  HOST_URL + "im/session/history";
    }

    public static String imSessionTransferConfirmUrl(){
        return  HOST_URL + "im/session/transfer/confirm";
    }

    public static String imSessionTransferUrl(){
        return  HOST_URL + "im/session/transfer";
    }

    public static String myOrderCountUrl(){
        return  HOST_URL + "workflow/my-order/count";
    }

    public static String myOrderListUrl(){
        return  HOST_URL + "workflow/my-order/list";
    }

    public static String myOrderClaimUrl(){
        return  HOST_URL + "workflow/my-order/claim";
    }

    /**
     * Ends in a slash so the caller can append a path segment such as an id. authTeamMemberUrl
     * returns the identical string.
     */
    public static String authTeamMemberBaseUrl(){
        return  HOST_URL + "auth/team/";
    }

    public static String logoutUrl(){
        return  HOST_URL + "logout";
    }

    public static String imChatWorkOrderListUrl(){
        return  HOST_URL + "im/chat/work-order/list";
    }

    public static String imChatWorkOrderPushUrl(){
        return  HOST_URL + "im/chat/work-order/push";
    }

    public static String dataWorkorderHomeUserStatsUrl(){
        return  HOST_URL + "data/workorder/home/user/stats";
    }




    public static String myOrderCommentStatusUpdateUrl(){
        // The trailing slash means the caller must append the next segment before sending.
        return  HOST_URL + "workflow/my-order/comment/status/update/";
    }

    public static String imSessionCallUrl(){
        return  HOST_URL + "im/session/call";
    }
    /**
     * The platform segment android is fixed in the path rather than passed in.
     */
    public static String appVersionCheckUrl(){
        return  HOST_URL + "app/version/check/android";
    }
    public static String callcenterSeatUrl(){
        return  HOST_URL + "basic/callcenter/callcenter-seat";
    }
    public static String userCallcenterListUrl(){
        return  HOST_URL + "user/callcenter/list";
    }

    /**
     * The workflow/my-order methods ending in a slash (suspend, find, process-instances, stop,
     * next, has-next, task, assign) are prefixes for the caller to complete.
     */
    public static String myOrderSuspendUrl(){
        return  HOST_URL + "workflow/my-order/suspend/";
    }
    public static String myOrderFindUrl(){
        return  HOST_URL + "workflow/my-order/find/";
    }
    /**
     * myOrderBaseUrl, myOrderRootUrl and myOrderIndexUrl return the same workflow/my-order/
     * string, so editing one does not change what the others return.
     */
    public static String myOrderBaseUrl(){
        return  HOST_URL + "workflow/my-order/";
    }
    public static String myOrderProcessInstancesUrl(){
        return  HOST_URL + "workflow/my-order/process-instances/";
    }
    public static String myOrderRootUrl(){
        return  HOST_URL + "workflow/my-order/";
    }
    public static String myOrderStopUrl(){
        return  HOST_URL + "workflow/my-order/stop/";

    }
    public static String myOrderNextUrl(){
        return  HOST_URL + "workflow/my-order/next/";
    }
    public static String myOrderHasNextUrl(){
        return  HOST_URL + "workflow/my-order/has-next/";
    }

    public static String myOrderIndexUrl(){
        return  HOST_URL + "workflow/my-order/";
    }
    public static String myOrderTaskUrl(){
        return  HOST_URL + "workflow/my-order/task/";
    }
    public static String myOrderAssignUrl(){
        return  HOST_URL + "workflow/my-order/assign/";
    }


    public static String authCompanyInfoUrl(){
        return  HOST_URL + "auth/company/info";
    }

    /**
     * userUrl and userRootUrl return the same string with no trailing slash, while userPathUrl and
     * userPrefixUrl both add one.
     */
    public static String userUrl(){
        return  HOST_URL + "user";
    }

    /**
     * authTeamUrl and authTeamListUrl give the identical auth/team path. The member variants add a
     * trailing slash.
     */
    public static String authTeamUrl(){
        return  HOST_URL + "auth/team";
    }
    public static String userRootUrl(){
        return  HOST_URL + "user";
    }
    public static String userPublicKeyUrl(){
        return  HOST_URL + "user/public-key";
    }

    public static String userPathUrl(){
        return  HOST_URL + "user/";
    }

    public static String userPrefixUrl(){

        return  HOST_URL + "user/";
    }

    public static String dataImHomeStatsUrl(){
        return  HOST_URL + "data/im/home/stats";
    }

    public static String dataImHomeUserStatsUrl(){
        return  HOST_URL + "data/im/home/user/stats";
    }

    public static String dataWorkorderHomeStatsUrl(){
        return  HOST_URL + "data/workorder/home/stats";
    }

    /**
     * Differs from userPwdUrl only by its trailing slash, which lets a segment be appended.
     */
    public static String userPwdPathUrl(){
        return  HOST_URL + "user/pwd/";
    }

    public static String userPwdUrl(){
        return  HOST_URL + "user/pwd";
    }


    public static String authTeamMemberUrl(){
        return  HOST_URL +"auth/team/";
    }


    public static String userAllListUrl(){
        return  HOST_URL +"user/all-list";
    }

    public static String authTeamListUrl(){
        return  HOST_URL+"auth/team";
    }



    /**
     * The key accessors return the TAG_ constants unchanged, so editing a constant's value updates
     * both the field and its accessor.
     */
    public static String userIdKey(){
        return TAG_USER_ID;
    }

    public static String passwordKey(){
        return TAG_PASSWORD;
    }

    public static String accessTokenKey(){
        return TAG_ACCESS_TOKEN;
    }

    public static String loginNameKey(){
        return TAG_LOGINNAME;
    }

    public static String domainKey(){
        return TAG_DOMAIN;
    }

    public static String comIdKey(){
        return TAG_COMID;
    }

    public static String statusInfoKey(){
        return TAG_STATUSINFO;
    }

    public static String realNameKey(){
        return TAG_REAL_NAME;
    }

    public static String nickNameKey(){
        return TAG_NICK_NAME;

    }

    public static String rolesIdKey(){
        return TAG_ROLES_ID;
    }

    public static String rolesIdentifierKey(){
        return TAG_ROLES_IDENTIFIER;
    }

    public static String rolesNameKey(){
        return TAG_ROLES_NAME;
    }

    public static String expiresInKey(){
        return TAG_EXPIRES_IN;
    }

    /**
     * Each getCodeNNNNN returns the constant whose value equals its digits; for example,
     * getCode20010 returns USER_AUTH_ERROR, which is 20010.
     */
    public static int getCode20001(){
        return SYSTEM_ERROR;
    }

    public static int getCode20002(){
        return SYSTEM_PARAMS_ERROR;
    }

    public static int getCode20003(){
        return SYSTEM_PARSE_ERROR;
    }

    public static int getCode20004(){
        return SYSTEM_PROGRAM_ERROR;
    }

    public static int getCode20005(){
        return  SYSTEM_SERVEICE_ERROR;
    }

    public static int getCode20010(){
        return USER_AUTH_ERROR;
    }

    public static int getCode20011(){
        return USER_AUTH_FAILED_NOT_TEAM;
    }

    public static int getCode20012(){
        return USER_STATUS_ERROR;
    }

    public static int getCode20021(){
        return USER_DEVICE_AUTH_FAILED;
    }

    public static int getCode20022(){
        return USER_ALL_DEVICE_AUTH_FAILED;
    }

    public static int getCode20023(){
        return THIRD_PICK_SUCCESS;
    }

    public static int getCode20024(){
        return THIRD_PICK_FAILED;
    }

    public static int getCode20025(){
        return THIRD_PICK_ID_ERROR;
    }

    public static int getCode20026(){
        return THIRD_PICK_ID_FAILED;
    }

    public static int getCode20027(){
        return THIRD_REGISTER_SUCCESS;
    }

    /**
     * Returns the literal 2027, which matches no constant above and differs from getCode20027's
     * 20027, so the two are not interchangeable.
     */
    public static int getCode2027(){
        return 2027;
    }

}
