/*
 * Renews the session token in the background by logging in again with the saved credentials when
 * the saved token time is more than twenty seconds old. A lazily created singleton owns a
 * one-thread executor, so checkTokenValid calls queue up and run one after another. Each queued
 * check reads the saved time again, so a check that runs after a successful refresh skips the
 * login. Results are written through TokenPreference.
 */
package com.easemob.helpdesk.token;

import android.text.TextUtils;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.utils.EMLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Token管理
 *
 */
public class TokenManager {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile TokenManager mTokenManager = null;
	private ExecutorService singleThreadExecutor;

	private TokenManager() {
		// One worker thread means two checks never log in at the same time.
		singleThreadExecutor = Executors.newFixedThreadPool(1);
	};

	public static TokenManager getInstance() {
		if (mTokenManager == null) {
			synchronized(TokenManager.class){
				if (mTokenManager == null) {
					mTokenManager = new TokenManager();
				}
			}
		}
		return mTokenManager;
	}
	
	synchronized public void checkTokenValid(){
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long tokenTime = TokenPreference.getInstance(HDApplication.getInstance())
						.getTokenTime();
				long currentTime = System.currentTimeMillis();
				// With a token saved at time T, a check at T+25000 ms logs in again while one at
				// T+15000 ms does nothing; a time that was never saved reads as 0, so the first
				// check always logs in.
				if(currentTime-tokenTime>20*1000){
				    EMLog.d("TokenManager","retrieveToken");
					String uName = TokenPreference.getInstance(HDApplication.getInstance()).getUserName();
					String uPwd = TokenPreference.getInstance(HDApplication.getInstance()).getPassword();
					String result = HelpDeskManager.getInstance().getLoginResult(uName, uPwd);
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only the presence of a "success" key is tested, not its value, and a
							// "token" object is also needed before anything is saved.
							if(jsonObject.has("success")){
								if(jsonObject.has("token")){
									JSONObject tokenJson = jsonObject.getJSONObject("token");
									String tokenName = tokenJson.getString("name");
									String tokenValue = tokenJson.getString("value");
									// The combined value has the form name=value.
									String allToken = tokenName + "=" + tokenValue;
									EMLog.d("TokenManager", "session token ->"+ tokenName);
									// The saved time is when the login finished, which starts the
									// next twenty-second window.
									TokenPreference.getInstance(HDApplication.getInstance()).saveTokenAndTime(tokenValue,
											System.currentTimeMillis());
									TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken(allToken);
								}
							} 
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}
	
	

}
