/*
 * Stores login credentials and session token data in a private SharedPreferences file named
 * tokeninfo. A single instance is made on the first getInstance call, and the preferences and a
 * single editor are kept in static fields that every save method reuses. Every accessor is
 * synchronized on that instance, and each save ends in commit, which writes to disk synchronously
 * on the calling thread.
 */
package com.easemob.helpdesk.token;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息持久化
 *
 */
public class TokenPreference {
	private static final String SHARED_KEY_USERNAME = "username";
	private static final String SHARED_KEY_PASSWORD = "password";
	private static final String SHARED_KEY_TOKEN_CONTENT = "cookie_content";
	private static final String SHARED_KEY_TOKEN_TIME = "token_time";
	private static final String SHARED_KEY_ALL_TOKEN = "all_session";
	/**
	 * Set by the constructor and shared by every method.
	 */
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor editor;
	private static TokenPreference mTokenPreference;
	private  static String PREFERENCE_NAME ="tokeninfo";

	private TokenPreference(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	/**
	 * The context is used only on the first call; contexts passed later are ignored.
	 */
	synchronized public static TokenPreference getInstance(Context context) {
		if (mTokenPreference == null) {
			mTokenPreference = new TokenPreference(context);
		}
		return mTokenPreference;
	}

	synchronized public String getUserName() {
		// Returns null when no username has been saved.
		return mSharedPreferences.getString(SHARED_KEY_USERNAME, null);
	}

	synchronized public String getPassword() {
		return mSharedPreferences.getString(SHARED_KEY_PASSWORD, null);
	}

	synchronized public String getTokenContent() {
		return mSharedPreferences.getString(SHARED_KEY_TOKEN_CONTENT, null);
	}

	synchronized public String getAllToken() {
		return mSharedPreferences.getString(SHARED_KEY_ALL_TOKEN, null);
	}

	synchronized public long getTokenTime() {
		// Returns 0 when no time has been saved, which makes TokenManager's age check treat the
		// token as expired.
		return mSharedPreferences.getLong(SHARED_KEY_TOKEN_TIME, 0L);
	}

	synchronized public void saveUsernameAndPwd(String uname, String upwd) {
		editor.putString(SHARED_KEY_USERNAME, uname);
		editor.putString(SHARED_KEY_PASSWORD, upwd);
		editor.commit();
	}

	synchronized public void saveTokenAndTime(String token, long time) {
		editor.putString(SHARED_KEY_TOKEN_CONTENT, token);
		editor.putLong(SHARED_KEY_TOKEN_TIME, time);
		editor.commit();
	}
	
	synchronized public void saveAllToken(String allToken) {
		editor.putString(SHARED_KEY_ALL_TOKEN, allToken);
		editor.commit();
	}

	/**
	 * All five keys are removed in one commit, so callers never see half-cleared login data.
	 */
	synchronized public void removeAll() {
		editor.remove(SHARED_KEY_USERNAME);
		editor.remove(SHARED_KEY_PASSWORD);
		editor.remove(SHARED_KEY_TOKEN_CONTENT);
		editor.remove(SHARED_KEY_TOKEN_TIME);
		editor.remove(SHARED_KEY_ALL_TOKEN);
		editor.commit();
	}
}
