/*
 * Keeps the one Application object in a static field set in onCreate, holds the logged-in EMUser
 * in memory only, and offers the steps that start the IM client, tag analytics with the user and
 * end a session. getInstance returns null until onCreate has run.
 */
package com.easemob.helpdesk;

import android.app.Application;
import android.content.Intent;

import com.easemob.helpdesk.mvp.LoginActivity;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.token.TokenPreference;
import com.easemob.helpdesk.utils.PreferenceUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.hyphenate.chat.EMClient;

import org.xutils.x;

public class HDApplication extends Application {

    private static HDApplication instance;
    private EMUser loginUser;

    public static HDApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // XUtil sends its requests through x.http()
        x.Ext.init(this);
    }

    public EMUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(EMUser loginUser) {
        this.loginUser = loginUser;
    }

    public void initIMSDK(String appkey) {
        EMClient.getInstance().init(this, appkey);
    }

    public void putGrowingIO(EMUser user) {
        // tenantId goes over as its decimal text, so 42 becomes "42"; user must not be null.
        VdsAgent.setUser(user.userId, String.valueOf(user.tenantId));
    }

    /**
     * Drops the login user, the tokens and the saved user info, logs out of IM and goes back to the
     * login screen.
     */
    public void logout() {
        loginUser = null;
        TokenPreference.getInstance(this).removeAll();
        PreferenceUtils.getInstance(this).removeUserInfo();
        EMClient.getInstance().logout(true);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required to start an activity from a context that is not an activity;
        // CLEAR_TASK removes the logged-in screens so Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
