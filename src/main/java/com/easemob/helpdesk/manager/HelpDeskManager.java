/*
 * Gives the app one shared object for helpdesk requests. Every public method passes its arguments
 * unchanged to the matching method of the EMRequestManager singleton. Results reach the caller
 * through the HDDataCallBack it supplies, except in getLoginResult, which hands back
 * EMRequestManager's return value. The class keeps no state beyond its own singleton reference, so
 * its methods can be called in any order.
 */
package com.easemob.helpdesk.manager;

import com.easemob.helpdesk.HDDataCallBack;

/**
 * The app's entry to the helpdesk server; each call hands on to EMRequestManager.
 */
public class HelpDeskManager {
    /**
     * volatile is what makes the double-checked locking in getInstance sound: a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile HelpDeskManager instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private HelpDeskManager() {
    }

    public static HelpDeskManager getInstance() {
        // The first check runs without the lock, so calls made after creation never synchronize.
        if (instance == null) {
            synchronized (HelpDeskManager.class) {
                // Checked again under the lock, because another thread may have created the
                // instance while this one was waiting to enter the block.
                if (instance == null) {
                    instance = new HelpDeskManager();
                }
            }
        }
        return instance;
    }

    /**
     * The result, and any failure, arrives later through callback, not as a return value.
     */
    public void login(String username, String password, boolean isHiddenLogin, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().login(username, password, isHiddenLogin, callback);
    }

    /**
     * Blocking form login; the answer's text, or null.
     */
    public String getLoginResult(String username, String password) {
        return EMRequestManager.getInstance().getLoginResult(username, password);
    }

    public void getImUser(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetImUser(callback);
    }

    public void getConversations(HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getConversationsRequest(callback);
    }

    public void getTenantOptions(long tenantId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetTenantOptions(tenantId, callback);
    }

    public void putAgentMe(String userId, int maxServiceUserNumber, String status, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putAgentMe(userId, maxServiceUserNumber, status, callback);
    }

    /**
     * ChatBiz passes 0 for both lastSeqId and startSessionTimestamp when it has nothing stored for
     * the session.
     */
    public void getCurrentSessionMsgs(String sServiceId, long lastSeqId, long startSessionTimestamp, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getCurrentSessionMsgs(sServiceId, lastSeqId, startSessionTimestamp, callback);
    }

    public void getAgentsMsgs(String userId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getAgentsMsgs(userId, callback);
    }

    public void getEvalStatus(long tenantId, String serviceSessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetEvalStatus(tenantId, serviceSessionId, callback);
    }

    public void getSessionComment(long tenantId, String serviceSessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetSessionComment(tenantId, serviceSessionId, callback);
    }

    public void getSessionSummary(long tenantId, String serviceSessionId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetSessionSummary(tenantId, serviceSessionId, callback);
    }

    public void getCategoryTree(long tenantId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().asyncGetCategoryTree(tenantId, callback);
    }

    public void getUserTags(String visitorId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().getUserTagRequest(visitorId, callback);
    }

    /**
     * Differs from putUserTagFalse only in which EMRequestManager method it calls. Here tenantId
     * is a String, while the other methods take it as a long.
     */
    public void putUserTagTrue(String visitorUserId, int userTagId, String tenantId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putUserTagRequestTrue(visitorUserId, userTagId, tenantId, callback);
    }

    public void putUserTagFalse(String visitorUserId, int userTagId, String tenantId, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().putUserTagRequestFalse(visitorUserId, userTagId, tenantId, callback);
    }

    public void downloadFile(String localPath, String remoteUrl, HDDataCallBack<String> callback) {
        EMRequestManager.getInstance().downloadFile(localPath, remoteUrl, callback);
    }
}
