/*
 * Contract for asynchronous chat data requests, each keyed by a service or user id where it takes
 * one and reporting its result as a string through an HDDataCallBack; ChatPresenter drives it.
 */
package com.easemob.helpdesk.mvp.biz;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.mvp.bean.EMUser;

public interface IChatBiz {
    void getEvalStatus(EMUser toUser, String serviceId,HDDataCallBack<String> callBack);
    void getCommentsFromRemote(String serviceId,HDDataCallBack<String> callBack);
    void asyncLoadRemoteMsg(String serviceSessionId,HDDataCallBack<String> callBack);
    void asyncLoadAgentRemoteMsg(String fromId,HDDataCallBack<String> callBack);
    void checkCategoryAndDownload(HDDataCallBack<String> callBack);
    void getSessionInfo(String serviceId,HDDataCallBack<String> callBack);
}
