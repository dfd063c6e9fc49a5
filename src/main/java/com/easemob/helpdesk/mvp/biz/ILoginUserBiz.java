/*
 * Login steps used by UserLoginPresenter: server login through an OnLoginListener, then fetching
 * IM user data and logging in to the IM SDK, each answering through a callback.
 */
package com.easemob.helpdesk.mvp.biz;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.mvp.bean.EMUser;

public interface ILoginUserBiz {
    void login(String username,String password,boolean isHiddenLogin,OnLoginListener loginListener);
    void asyncGetImUserFromRemote(EMUser loginUser, HDDataCallBack<String> callBack);
    void asynGetAndRetriveIMUserFromRemote(HDDataCallBack<String> callBack);
    void asyncLoginIMSDK(String easemobId, String easemobPwd, HDDataCallBack<String> callBack);
}
