/*
 * Holds one chat session record: visitor and agent ids, timestamps, unread counts, status strings
 * and session flags. It has only private fields, with no constructor and no accessors, so values
 * enter and leave only through Java serialization or reflection. No serialVersionUID is declared,
 * so the JVM computes one from the class shape. Adding or changing a field then makes older
 * serialized copies fail to deserialize.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class CallNumber implements Serializable {
    private long userId;
    private String sessionId;
    private String visitorNo;
    private String visitorAccount;
    private long updatedTime;
    private long createTime;
    private int evaluate;
    private String visitorMd5;
    private String imSessionTag;
    private long companyId;
    private String status;
    private String sessionNo;
    private int userUnReadCount;
    private int visitorUnReadCount;
    private boolean visitorHasWorkOrderTask;
    private boolean visitorHasEvaluationTask;
    private String ipAddress;
    private boolean evaluated;
    private boolean involved;
    private boolean issueTaged;
    private boolean visitorTaged;
    private boolean invalidSession;
    private boolean origin;
    private boolean transfered;
    private int vipLevel;
    private String pushId;
    private boolean missSession;
    private String transferStatus;
    private int os;
    private String productName;
    private int plat;
    private long chattingTime;
    private int version;
    private long productId;

}
