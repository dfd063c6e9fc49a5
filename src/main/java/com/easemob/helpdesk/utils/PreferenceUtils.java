/*
 * Stores and clears the logged-in user's name, password and IM app key in a private
 * shared-preferences file. Each getInstance call builds a new wrapper, but every wrapper reads and
 * writes the same named file.
 */
package com.easemob.helpdesk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's name, password and IM app key.
 */
public class PreferenceUtils {
    private static final String PREFERENCE_NAME = "userinfo";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_IM_APPKEY = "im_appkey";
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context);
    }

    public void saveUserInfo(String username, String password) {
        // commit writes synchronously, so the values are on disk when this returns. Both keys are
        // written in a single commit.
        preferences.edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).commit();
    }

    public void setIMAppkey(String appkey) {
        preferences.edit().putString(KEY_IM_APPKEY, appkey).commit();
    }

    public void removeUserInfo() {
        // Removes all three keys in one commit; other keys in the file are left untouched.
        preferences.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).remove(KEY_IM_APPKEY).commit();
    }
}
