package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the vendor IM SDK's client, a sign-in service that can't be had here. It keeps the
 * app key it was started with and the logged-in IM user; login fails for an empty id or password,
 * or before init with an app key, and succeeds otherwise.
 */
public class EMClient {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_INVALID_USER = 101;

    private static final EMClient instance = new EMClient();
    private String appKey;
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, String appKey) {
        this.appKey = appKey == null ? null : appKey.trim();
    }

    public void login(String id, String password, EMCallBack callBack) {
        if (TextUtils.isEmpty(appKey)) {
            callBack.onError(ERROR_NOT_INITIALIZED, "IM SDK not initialized with an app key");
        } else if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) {
            callBack.onError(ERROR_INVALID_USER, "invalid IM user name or password");
        } else {
            currentUser = id;
            callBack.onSuccess();
        }
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }
}
