/*
 * Carries out the login steps by delegating to HelpDeskManager for the server login and the IM
 * user lookup, and to EMClient for the IM login, turning each outcome into the caller's callback.
 * Server login maps both failure kinds to fixed text messages on the OnLoginListener. The IM user
 * lookup retries once after a pause when the first answer is empty. Callers are expected to chain
 * the calls: login, then the IM user lookup, then asyncLoginIMSDK with the credentials taken from
 * that lookup.
 */
package com.easemob.helpdesk.mvp.biz;

import android.text.TextUtils;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.utils.EMLog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class LoginUserBiz implements ILoginUserBiz {
    private static final String TAG = LoginUserBiz.class.getSimpleName();
    @Override
    public void login(String username, String password, boolean isHiddenLogin, final OnLoginListener loginListener) {
        // Error codes and text from the manager are dropped; the listener gets one of two fixed
        // messages, one for errors and one for authentication failures.
        HelpDeskManager.getInstance().login(username, password, isHiddenLogin, new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                EMLog.d(TAG, "login kefu server success");
                loginListener.loginSuccess(value);
            }

            @Override
            public void onError(int error, String errorMsg) {
                loginListener.loginFailed("登录失败，请检查网络！");
            }

            @Override
            public void onAuthenticationException() {
                loginListener.loginFailed("登录失败！");
            }
        });
    }

    @Override
    public void asyncGetImUserFromRemote(EMUser loginUser, HDDataCallBack<String> callBack) {

        // The loginUser argument is not used; this simply runs the lookup with its retry.
        asynGetAndRetriveIMUserFromRemote(callBack);
    }

    @Override
    public void asynGetAndRetriveIMUserFromRemote(final HDDataCallBack<String> callBack) {
        HelpDeskManager.getInstance().getImUser(new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // A null or empty answer is not treated as a result but triggers the single retry
                // below.
                if(!TextUtils.isEmpty(value)){
                    if (callBack != null) {
                        callBack.onSuccess(value);
                    }
                }else{
                    // Empty result: wait briefly and try once more
                    long startTime = System.currentTimeMillis();
                    try {
                        // Sleeps 1.5 s on whatever thread delivers this callback, blocking that
                        // thread for the whole pause before the second request.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EMLog.d(TAG, "time:" + (System.currentTimeMillis() - startTime));
                    HelpDeskManager.getInstance().getImUser(new HDDataCallBack<String>() {
                        @Override
                        public void onSuccess(String value) {
                            // The second answer is forwarded as is, even when it is still empty,
                            // so there is at most one retry and callers must check for emptiness
                            // themselves.
                            if (callBack != null) {
                                callBack.onSuccess(value);
                            }
                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            if (callBack != null) {
                                callBack.onError(error, errorMsg);
                            }
                        }

                        @Override
                        public void onAuthenticationException() {
                            if (callBack != null) {
                                callBack.onAuthenticationException();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {

                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }

    @Override
    public void asyncLoginIMSDK(final String easemobId, final String easemobPwd, final HDDataCallBack<String> callBack) {
       // onSuccess is reported with a null value because the IM login yields no data; progress
       // updates are ignored.
       EMClient.getInstance().login(easemobId, easemobPwd, new EMCallBack() {
           @Override
           public void onSuccess() {
               if(callBack != null){
                   callBack.onSuccess(null);
               }
           }

           @Override
           public void onProgress(int progress, String status) {

           }

           @Override
           public void onError(int code, final String message) {
               EMLog.e(TAG,"errorCode:"+code+" errorMsg:"+message);
               if(callBack != null){
                   callBack.onError(code,message);
               }
           }
       });
    }
}
