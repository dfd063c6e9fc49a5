/*
 * Runs the whole login sequence for a login screen: validates input, logs in to the help desk
 * server, parses the agent and token from its reply, fetches the IM account, then logs in to the
 * IM SDK and opens the main screen. Each step starts only from the previous step's success
 * callback. Later failures call clearTokenAndUserInfo, which removes stored tokens, user info and
 * any IM session. View calls from callbacks are posted through mHandler, and most ending paths
 * hide the loading indicator before showing an error or moving on.
 */
package com.easemob.helpdesk.mvp.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.mvp.biz.ILoginUserBiz;
import com.easemob.helpdesk.mvp.biz.LoginUserBiz;
import com.easemob.helpdesk.mvp.biz.OnLoginListener;
import com.easemob.helpdesk.mvp.view.IUserLoginView;
import com.easemob.helpdesk.token.TokenPreference;
import com.easemob.helpdesk.utils.EMLog;
import com.easemob.helpdesk.utils.JsonUtils;
import com.easemob.helpdesk.utils.PreferenceUtils;
import com.hyphenate.chat.EMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginPresenter {
    private static final String TAG = UserLoginPresenter.class.getSimpleName();
    /**
     * Bound to the Looper current at construction; callbacks are posted here before they touch the
     * view.
     */
    private Handler mHandler = new Handler();
    private IUserLoginView userLoginView;
    private ILoginUserBiz userBiz;
    public UserLoginPresenter(IUserLoginView userLoginView){
        this.userLoginView = userLoginView;
        userBiz = new LoginUserBiz();
    }

    public void login(){
        // When the view reports invalid input, nothing happens, not even the loading indicator.
        if(userLoginView.checkInputVaid()){
            userLoginView.showLoading();
            // Captured once, so the same credentials are later stored and reused even if the
            // fields change during the request.
            final String uName = userLoginView.getUsername();
            final String uPwd = userLoginView.getPassword();
            userBiz.login(uName, uPwd, userLoginView.isHiddenLogin(), new OnLoginListener() {
                @Override
                public void loginSuccess(final String value) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseLoginKefuResult(value,uName,uPwd);
                        }
                    });
                }

                @Override
                public void loginFailed(final String errorMsg) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            userLoginView.hideLoading();
                            userLoginView.showFailedError(errorMsg);
                        }
                    });
                }
            });
        }
    }

    public void closeDialog(){
        userLoginView.closeDialog();
    }

    /**
     * Expects the server reply JSON; success requires both the success and agentUser keys, and the
     * error key is checked only when either is missing. A reply with neither branch's keys makes
     * no view call, which leaves the loading indicator shown.
     */
    public void parseLoginKefuResult(String value,final String strName,final String strPwd){
        EMLog.d(TAG, "login response received");
        try {
            JSONObject jsonObj = new JSONObject(value);
            if(jsonObj.has("success") && jsonObj.has("agentUser")) {
                // Credentials are stored before the IM step; every later failure except an
                // authentication exception clears them again through clearTokenAndUserInfo.
                TokenPreference.getInstance(HDApplication.getInstance()).saveUsernameAndPwd(strName,strPwd);
                final EMUser loginUser = JsonUtils.getEMUserFromJson(jsonObj.getJSONObject("agentUser"));
                if(jsonObj.has("token")) {
                    JSONObject tokenJson = jsonObj.getJSONObject("token");
                    String tokenName = tokenJson.getString("name");
                    String tokenValue = tokenJson.getString("value");
                    // Joins name and value with an equals sign; a name of sid and a value of abc
                    // give sid=abc.
                    String allToken = tokenName+"="+tokenValue;
                    EMLog.d(TAG, "session token ->" + tokenName);
                    // The token and its save time are stored only when the value is non-empty; a
                    // missing name or value key throws and lands in the catch below.
                    if(!TextUtils.isEmpty(tokenValue)) {
                        TokenPreference.getInstance(HDApplication.getInstance()).saveTokenAndTime(tokenValue,System.currentTimeMillis());
                        TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken(allToken);
                    }
                }

                userBiz.asyncGetImUserFromRemote(loginUser, new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(final String imJsonStr) {
                        EMLog.d(TAG, "imJsonStr empty:" + TextUtils.isEmpty(imJsonStr));
                        if(TextUtils.isEmpty(imJsonStr)){
                            // Called on the callback's thread before the post, so the stored state
                            // is already gone by the time the error shows.
                            clearTokenAndUserInfo();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    userLoginView.hideLoading();
                                    userLoginView.showFailedError("登录失败！");
                                }
                            });
                        }else{
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    parseIMUserResult(loginUser,imJsonStr,strName,strPwd);

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        clearTokenAndUserInfo();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                userLoginView.hideLoading();
                                userLoginView.showFailedError("登录失败，获取用户信息失败！");
                            }
                        });

                    }

                    // Only hides the loading indicator: no message is shown, and stored tokens and
                    // credentials are kept.
                    @Override
                    public void onAuthenticationException() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                userLoginView.hideLoading();
                            }
                        });
                    }
                });
            }else if(jsonObj.has("error")){
                // When reached from login, this method already runs inside a Runnable posted to
                // mHandler, so the view is called directly here.
                userLoginView.hideLoading();
                String errorMsg = jsonObj.getString("error");
                if(TextUtils.isEmpty(errorMsg)){
                    userLoginView.showFailedError("登录失败");
                }else{
                    userLoginView.showFailedError(errorMsg);
                }
            }
        } catch (JSONException e) {
            // Also covers a reply that is not JSON and a token object lacking name or value;
            // credentials saved above are cleared.
            EMLog.e(TAG, "login json error:" + e.getMessage());
            userLoginView.hideLoading();
            userLoginView.showFailedError("登录失败,json错误！");
            clearTokenAndUserInfo();
        }

    }

    /**
     * Removes all TokenPreference entries and the saved user info, then logs out of the IM client
     * with false as the argument; any exception from logout is swallowed, so a logout failure does
     * not reach the caller.
     */
    private void clearTokenAndUserInfo(){
        TokenPreference.getInstance(HDApplication.getInstance()).removeAll();
        PreferenceUtils.getInstance(HDApplication.getInstance()).removeUserInfo();
        try {
            EMClient.getInstance().logout(false);
        } catch (Exception e) {
        }
    }

    private void parseIMUserResult(EMUser loginUser,String imJsonStr,final String uName,final String uPwd){
        // Start empty so that a JSONException partway through parsing leaves the remaining values
        // empty and sends the flow into the failure branch below.
        String appkey = "";
        String easemobId = "";
        String easemobPassword = "";
        try {
            JSONObject jsonValue = new JSONObject(imJsonStr);
            // Expects appKey at the top level, with easemobId and easemobPassword inside imUser.
            appkey = jsonValue.getString("appKey");
            JSONObject jsonIm = jsonValue.getJSONObject("imUser");
            easemobId = jsonIm.getString("easemobId");
            easemobPassword = jsonIm.getString("easemobPassword");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(easemobId) ||
                TextUtils.isEmpty(easemobPassword)) {
            userLoginView.hideLoading();
            userLoginView.showFailedError("登录IM账号为空！");
            clearTokenAndUserInfo();
        } else {
            // The user, credentials and appkey are saved, and the IM SDK is initialised with that
            // appkey, before the IM login starts; if the IM login then fails, the stored tokens
            // and preference user info are cleared again.
            HDApplication.getInstance().setLoginUser(loginUser);
            PreferenceUtils.getInstance(HDApplication.getInstance()).saveUserInfo(uName,uPwd);
            PreferenceUtils.getInstance(HDApplication.getInstance()).setIMAppkey(appkey);
            HDApplication.getInstance().initIMSDK(appkey);
            HDApplication.getInstance().putGrowingIO(loginUser);
            userBiz.asyncLoginIMSDK(easemobId, easemobPassword, new HDDataCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            userLoginView.hideLoading();
                            userLoginView.toMainActivity();
                        }
                    });
                }

                @Override
                public void onError(int error, String errorMsg) {

                    clearTokenAndUserInfo();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            userLoginView.hideLoading();
                            userLoginView.showFailedError("IM登录失败！");
                        }
                    });
                }

                // Authentication failure only hides the loading indicator; the saved user info and
                // appkey remain.
                @Override
                public void onAuthenticationException() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            userLoginView.hideLoading();
                        }
                    });
                }
            });
        }
    }

}
