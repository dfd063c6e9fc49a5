/*
 * Turns the chat presenter's requests into HelpDeskManager calls. It adds the tenant id and, for
 * session messages, the position kept in the local store. getEvalStatus takes the tenant from the
 * user passed in; the other tenant-based calls take it from the logged-in user.
 */
package com.easemob.helpdesk.mvp.biz;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.LastSessionEntity;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.mvp.bean.EMUser;

public class ChatBiz implements IChatBiz {

    @Override
    public void getEvalStatus(EMUser toUser, String serviceId, HDDataCallBack<String> callBack) {
        // Uses toUser's tenant, not the logged-in user's tenant.
        HelpDeskManager.getInstance().getEvalStatus(toUser.tenantId, serviceId, callBack);
    }

    @Override
    public void getCommentsFromRemote(String serviceId, HDDataCallBack<String> callBack) {
        HelpDeskManager.getInstance().getSessionComment(getTenantId(), serviceId, callBack);
    }

    /**
     * Asks only for the messages after the last seq id stored for this session.
     */
    @Override
    public void asyncLoadRemoteMsg(String serviceSessionId, HDDataCallBack<String> callBack) {
        // Loads the whole map of stored last-session entries on every call and uses only the entry
        // for this session.
        LastSessionEntity lastSession = HDDBManager.getInstance().getAllLastSessionEntity().get(serviceSessionId);
        // With no stored entry, both values are 0. With a stored lastSeqId of 120, the request
        // carries 120 together with that entry's timestamp.
        long lastSeqId = lastSession == null ? 0 : lastSession.lastSeqId;
        long startTimestamp = lastSession == null ? 0 : lastSession.timstamp;
        HelpDeskManager.getInstance().getCurrentSessionMsgs(serviceSessionId, lastSeqId, startTimestamp, callBack);
    }

    @Override
    public void asyncLoadAgentRemoteMsg(String fromId, HDDataCallBack<String> callBack) {
        HelpDeskManager.getInstance().getAgentsMsgs(fromId, callBack);
    }

    @Override
    public void checkCategoryAndDownload(HDDataCallBack<String> callBack) {
        HelpDeskManager.getInstance().getCategoryTree(getTenantId(), callBack);
    }

    @Override
    public void getSessionInfo(String serviceId, HDDataCallBack<String> callBack) {
        HelpDeskManager.getInstance().getSessionSummary(getTenantId(), serviceId, callBack);
    }

    private long getTenantId() {
        // Needs a logged-in user; if getLoginUser returns null, this line throws a
        // NullPointerException.
        return HDApplication.getInstance().getLoginUser().tenantId;
    }
}
