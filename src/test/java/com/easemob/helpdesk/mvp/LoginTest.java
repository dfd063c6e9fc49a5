/*
 * Drives the login screen and token renewal against a mock HTTP server whose answers are queued
 * with answer() and read back with requests(). Each login test types credentials into
 * LoginActivity and clicks through. It then polls with waitUntil until the asynchronous work shows
 * up as a started activity, a toast or a saved token, and finally checks TokenPreference, the
 * userinfo preferences and the recorded requests. The login flow runs POST /v1/login, then GET
 * /v1/agents/me/imuser with the new session cookie, then the IM sign-in; a rejected login or a
 * failed IM sign-in leaves no token or user saved. The last two tests call TokenManager and
 * HelpDeskManager directly to check renewal and 401 handling.
 */
package com.easemob.helpdesk.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.HelpdeskTestBase;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.MainActivity;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.token.TokenManager;
import com.easemob.helpdesk.token.TokenPreference;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends HelpdeskTestBase {
    /**
     * Agent JSON embedded in successful login answers; its userId a1 is what getLoginUser() must
     * report afterwards.
     */
    private static final String AGENT = "{\"userId\":\"a1\",\"username\":\"agent1\",\"nicename\":\"小王\",\"tenantId\":7,\"roles\":\"admin\"}";
    /**
     * IM account answer for GET /v1/agents/me/imuser; the IM failure test blanks its appKey to
     * make the IM step fail.
     */
    private static final String IM_USER = "{\"appKey\":\"demo#app\",\"imUser\":{\"easemobId\":\"im_a1\",\"easemobPassword\":\"im_pwd\"}}";

    private LoginActivity typeAndLogin(String username, String password) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The hidden_login click comes before btn_login and picks the status sent with the login,
        // which the first test expects as "Hidden" in the posted JSON.
        activity.findViewById(R.id.hidden_login).performClick();
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private static TokenPreference tokens() {
        // TokenPreference singleton bound to the application; every test reads saved tokens and
        // credentials through it.
        return TokenPreference.getInstance(HDApplication.getInstance());
    }

    private static String savedUserName() {
        // Returns null when nothing was saved, which the failure tests rely on.
        return HDApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", null);
    }

    @Test
    public void loginReachesMainActivityWithTokenAndUserSaved() throws Exception {
        // The token's name and value are joined as name=value into getAllToken, giving SESSION=t1
        // below.
        answer("POST /v1/login", 200, "{\"success\":true,\"agentUser\":" + AGENT + ",\"token\":{\"name\":\"SESSION\",\"value\":\"t1\"}}");
        answer("GET /v1/agents/me/imuser", 200, IM_USER);
        final LoginActivity activity = typeAndLogin("agent1", "pass1");
        // peek leaves the intent queued, so getNextStartedActivity can still take it on the next
        // line.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("t1", tokens().getTokenContent());
        assertEquals("SESSION=t1", tokens().getAllToken());
        assertEquals("a1", HDApplication.getInstance().getLoginUser().userId);
        assertEquals("agent1", savedUserName());
        // The login body is JSON here, unlike the form-encoded body of a token renewal.
        JSONObject sent = new JSONObject(requests("POST /v1/login").get(0).getBody().readUtf8());
        assertEquals("Hidden", sent.getString("status"));
        // The IM user lookup runs only after the login and must carry the cookie built from the
        // login's token.
        assertEquals("SESSION=t1", requests("GET /v1/agents/me/imuser").get(0).getHeader("Cookie"));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndSavesNothing() throws Exception {
        answer("POST /v1/login", 400, "{\"error\":\"用户名或密码错误\"}");
        typeAndLogin("agent1", "bad");
        // The toast must show the server's error field verbatim.
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(tokens().getTokenContent());
        assertNull(savedUserName());
        assertNull(HDApplication.getInstance().getLoginUser());
    }

    @Test
    public void imLoginErrorClearsTheSavedTokenAndUser() throws Exception {
        answer("POST /v1/login", 200, "{\"success\":true,\"agentUser\":" + AGENT + ",\"token\":{\"name\":\"SESSION\",\"value\":\"t1\"}}");
        // EMClient.init trims its app key, so this single space becomes empty and EMClient.login
        // answers ERROR_NOT_INITIALIZED.
        answer("GET /v1/agents/me/imuser", 200, IM_USER.replace("demo#app", " "));
        typeAndLogin("agent1", "pass1");
        waitUntil(() -> "IM登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The token and username saved after the successful POST /v1/login must be removed again
        // once the IM step fails.
        assertNull(tokens().getTokenContent());
        assertNull(tokens().getUserName());
        assertNull(savedUserName());
    }

    @Test
    public void emptyFieldSendsNoRequest() throws Exception {
        typeAndLogin("agent1", "");
        // The empty-field check runs synchronously on click, so the toast is asserted without
        // waiting.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any stray request 200 ms to reach the server before the request count is checked
        // for zero.
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void tokenRenewalFormEncodesTheSavedPassword() throws Exception {
        // The password holds &, +, a space and a non-ASCII character so that every kind of
        // escaping is exercised.
        tokens().saveUsernameAndPwd("agent1", "p&ss+1 密");
        // This answer has no agentUser; a renewal only needs the token.
        answer("POST /v1/login", 200, "{\"success\":true,\"token\":{\"name\":\"SESSION\",\"value\":\"new\"}}");
        TokenManager.getInstance().checkTokenValid();
        waitUntil(() -> "new".equals(tokens().getTokenContent()));
        // Worked encoding: & becomes %26, + becomes %2B, the space %20 rather than +, the last
        // character its three UTF-8 bytes, and fromMobile=true is appended.
        assertEquals("username=agent1&password=p%26ss%2B1%20%E5%AF%86&fromMobile=true",
                requests("POST /v1/login").get(0).getBody().readUtf8());
    }

    @Test
    public void answer401RenewsTheTokenForTheNextRequest() throws Exception {
        loginAs("a1", "admin", 5);
        tokens().saveUsernameAndPwd("agent1", "pass1");
        // Token and cookie start as "old" so their replacement by "new" can be seen.
        tokens().saveTokenAndTime("old", 0);
        tokens().saveAllToken("SESSION=old");
        // Two answers queued for one route: the first sessions call gets 401, the second gets the
        // data.
        answer("GET /v1/agents/me/sessions", new MockResponse().setResponseCode(401), new MockResponse().setBody("{\"data\":[]}"));
        answer("POST /v1/login", 200, "{\"success\":true,\"token\":{\"name\":\"SESSION\",\"value\":\"new\"}}");
        final AtomicBoolean authFailed = new AtomicBoolean();
        final AtomicBoolean succeeded = new AtomicBoolean();
        HDDataCallBack<String> callBack = new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                succeeded.set(true);
            }

            @Override
            public void onError(int error, String errorMsg) {
            }

            @Override
            public void onAuthenticationException() {
                authFailed.set(true);
            }
        };
        HelpDeskManager.getInstance().getConversations(callBack);
        waitUntil(() -> "new".equals(tokens().getTokenContent()));
        // A 401 reaches the callback as onAuthenticationException while the renewal runs in the
        // background.
        assertTrue(authFailed.get());
        RecordedRequest relogin = requests("POST /v1/login").get(0);
        // The renewal posts the credentials saved by saveUsernameAndPwd, not anything typed on
        // screen.
        assertEquals("username=agent1&password=pass1&fromMobile=true", relogin.getBody().readUtf8());
        HelpDeskManager.getInstance().getConversations(callBack);
        waitUntil(succeeded::get);
        // Index 1 is the second sessions request; its cookie must carry the renewed value "new".
        assertEquals("SESSION=new;tenantId=7", requests("GET /v1/agents/me/sessions").get(1).getHeader("Cookie"));
    }
}
