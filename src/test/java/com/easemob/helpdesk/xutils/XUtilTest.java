/*
 * Checks the request helpers of XUtil against the mock server: GET, PUT, multipart upload and file
 * download. Each call takes a do-nothing callback, so the test polls requests() or the target file
 * until the request or the data arrives, then inspects the recorded headers and body. Cookie
 * checks search the list of all Cookie values, because a request can carry more than one Cookie
 * header.
 */
package com.easemob.helpdesk.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HelpdeskTestBase;
import com.easemob.helpdesk.token.TokenPreference;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.xutils.common.Callback;

public class XUtilTest extends HelpdeskTestBase {

    /**
     * xUtils reads the answer's type from the callback's type argument.
     */
    private abstract static class Ignore<T> implements Callback.CommonCallback<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    private String url(String path) {
        // Absolute URL formed from the helpdesk.server system property followed by the path.
        return System.getProperty("helpdesk.server") + path;
    }

    @Test
    public void getCarriesTheCookieAndUserAgent() throws Exception {
        loginAs("a1", "admin", 5);
        answer("GET /v1/agents/me/state", 200, "{}");
        // The empty braces make an anonymous subclass, whose generic superclass keeps String at
        // run time for xUtils to read.
        XUtil.Get(url("/v1/agents/me/state"), null, new Ignore<String>() { });
        waitUntil(() -> requests("GET /v1/agents/me/state").size() == 1);
        RecordedRequest request = requests("GET /v1/agents/me/state").get(0);
        // xUtils adds an empty Cookie of its own cookie store first
        assertTrue(request.getHeaders().values("Cookie").contains("SESSION=tok;tenantId=7"));
        // The User-Agent joins a fixed prefix with the device model and manufacturer, separated by
        // a comma.
        assertEquals("kefu-Android(1) p:" + Build.MODEL + "," + Build.MANUFACTURER, request.getHeader("User-Agent"));
    }

    @Test
    public void savedTokenContentAloneBecomesTheSessionCookie() throws Exception {
        TokenPreference tokens = TokenPreference.getInstance(HDApplication.getInstance());
        // Only the token content is saved here, with no full cookie string and no loginAs.
        tokens.saveTokenAndTime("abc", System.currentTimeMillis());
        answer("PUT /v1/agents/a1", 200, "{}");
        XUtil.Put(url("/v1/agents/a1"), "{\"status\":\"Online\"}", new Ignore<String>() { });
        waitUntil(() -> requests("PUT /v1/agents/a1").size() == 1);
        RecordedRequest request = requests("PUT /v1/agents/a1").get(0);
        // Without loginAs there is no tenantId, so the session cookie alone is expected.
        assertTrue(request.getHeaders().values("Cookie").contains("SESSION=abc"));
        assertEquals("{\"status\":\"Online\"}", request.getBody().readUtf8());
        // The helper also stores the cookie it built from the token content.
        assertEquals("SESSION=abc", tokens.getAllToken());
    }

    @Test
    public void uploadFilePostsTheFileAsMultipart() throws Exception {
        answer("POST /v1/files", 200, "{}");
        File file = new File(HDApplication.getInstance().getCacheDir(), "up.txt");
        Files.write(file.toPath(), "upload content".getBytes(StandardCharsets.UTF_8));
        // The map key "file" names the multipart part; a File value makes it a file upload.
        XUtil.UpLoadFile(url("/v1/files"), Collections.<String, Object>singletonMap("file", file), new Ignore<String>() { });
        waitUntil(() -> requests("POST /v1/files").size() == 1);
        RecordedRequest request = requests("POST /v1/files").get(0);
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(request.getBody().readUtf8().contains("upload content"));
    }

    @Test
    public void downloadFileWritesTheFile() throws Exception {
        loginAs("a1", "admin", 5);
        answer("GET /v1/media/a.txt", 200, "file content");
        final File file = new File(HDApplication.getInstance().getCacheDir(), "a.txt");
        XUtil.DownloadFile(url("/v1/media/a.txt"), file.getPath(), new Ignore<File>() { });
        // "file content" is 12 bytes, so a length of 12 means the download has finished writing.
        waitUntil(() -> file.length() == 12);
        assertEquals("file content", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
