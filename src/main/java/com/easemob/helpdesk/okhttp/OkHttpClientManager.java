/*
 * Builds each request through newRequest, which resolves the path with HDUrl and then sets the
 * Cookie, the User-Agent and the caller's headers, in that order. Every request runs on one shared
 * OkHttpClient. The async methods end in enqueue, or in downloadAsync's own callback, and both
 * route non-2xx answers through onFailedStatus. The post and getAsString methods instead block the
 * calling thread and hand back the raw Response or body text. getCookie may write a derived token
 * into TokenPreference, so building a request can change stored state.
 */
package com.easemob.helpdesk.okhttp;

import android.text.TextUtils;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.manager.HDUrl;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.okhttp.progress.listener.ProgressListener;
import com.easemob.helpdesk.token.TokenManager;
import com.easemob.helpdesk.token.TokenPreference;
import com.easemob.helpdesk.xutils.XUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the helpdesk requests through OkHttp. Every request but the login carries the session
 * Cookie and the User-Agent as XUtil builds them. Answers reach the callback on OkHttp's thread:
 * 2xx gives onSuccess with the body, 401 renews the token through TokenManager and gives
 * onAuthenticationException, anything else onError.
 */
public class OkHttpClientManager {
    /**
     * Content type for every request whose body is a String or a JSONObject.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Guarded by the synchronized getInstance, so it needs no volatile.
     */
    private static OkHttpClientManager instance;
    /**
     * The single client shared by every call this class makes.
     */
    private final OkHttpClient client = new OkHttpClient();

    private OkHttpClientManager() {
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public void getAsync(String url, Map<String, String> headers, HDDataCallBack<String> callback) {
        enqueue(newRequest(url, headers).get().build(), callback);
    }

    public void postAsync(String url, Map<String, String> headers, Map<String, Object> params, HDDataCallBack<String> callback) {
        // Each value is sent as String.valueOf of itself, so a null value is sent as the text
        // "null" and 5 as "5".
        enqueue(newRequest(url, headers).post(formBody(params)).build(), callback);
    }

    public void postAsync(String url, Map<String, String> headers, String body, HDDataCallBack<String> callback) {
        // body is sent exactly as given; nothing checks that it is JSON.
        enqueue(newRequest(url, headers).post(RequestBody.create(JSON, body)).build(), callback);
    }

    /**
     * Uploads file as the multipart part fileKey.
     */
    public void postAsync(String url, HDDataCallBack<String> callback, File file, String fileKey) throws IOException {
        // The file's own name becomes the part's filename, and the content goes out as
        // octet-stream.
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // No extra headers, so only the Cookie and the User-Agent are added.
        enqueue(newRequest(url, null).post(body).build(), callback);
    }

    public void putAsync(String url, Map<String, String> headers, String body, HDDataCallBack<String> callback) {
        enqueue(newRequest(url, headers).put(RequestBody.create(JSON, body)).build(), callback);
    }

    public void deleteAsync(String url, Map<String, String> headers, HDDataCallBack<String> callback) {
        enqueue(newRequest(url, headers).delete().build(), callback);
    }

    /**
     * The login posts its fields as JSON without a Cookie; whatever the server answers is the login
     * result and goes to onSuccess, only a request that gets no answer to onError.
     */
    public void postLoginAsync(String url, Map<String, Object> params, final HDDataCallBack<String> callback) {
        // Built by hand rather than through newRequest, so the login carries no Cookie and ignores
        // any saved token.
        Request request = new Request.Builder().url(HDUrl.getUrl(url))
                .header("User-Agent", XUtil.getDefaultUserAgent())
                .post(RequestBody.create(JSON, new JSONObject(params).toString())).build();
        // true selects the any-answer path, so error statuses also reach onSuccess.
        enqueue(request, callback, true);
    }

    /**
     * Writes the answer into localPath, reporting the percent done as it changes; onSuccess gives
     * localPath.
     */
    public void downloadAsync(String url, final String localPath, final HDDataCallBack<String> callback) {
        client.newCall(newRequest(url, null).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // -1 marks a request that got no answer, as opposed to an HTTP status.
                // e.getMessage() can be null.
                callback.onError(-1, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // On a non-2xx answer, no file is opened or written.
                if (!response.isSuccessful()) {
                    onFailedStatus(response, callback);
                    return;
                }
                ProgressListener listener = new ProgressListener() {
                    // Starts at -1 so that the first percentage, even 0, is reported. After that,
                    // only changes are reported.
                    private int lastPercent = -1;

                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        // For example, 512 of 2048 bytes gives 25. With an unknown length, every
                        // call gives 0 until done forces 100. The product is formed in long, so
                        // large files do not overflow an int.
                        int percent = done ? 100 : contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgress(percent);
                        }
                    }
                };
                // OkHttp reports -1 when the server sends no length.
                long contentLength = response.body().contentLength();
                InputStream in = response.body().byteStream();
                FileOutputStream out = null;
                try {
                    // Opened inside the try, so a path that cannot be opened also ends in onError.
                    out = new FileOutputStream(localPath);
                    byte[] buffer = new byte[4096];
                    long bytesRead = 0;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        bytesRead += count;
                        listener.onProgress(bytesRead, contentLength, false);
                    }
                    // This final call passes done=true, so 100 is reported even when the length
                    // was unknown.
                    listener.onProgress(bytesRead, contentLength, true);
                } catch (IOException e) {
                    callback.onError(-1, e.getMessage());
                    return;
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }
                // Reached only when no IOException was caught. Both streams are closed by then.
                callback.onSuccess(localPath);
            }
        });
    }

    public Response post(String url, Map<String, String> headers, Map<String, Object> params) throws IOException {
        // Blocks on the calling thread. The caller receives the Response and must close its body.
        return client.newCall(newRequest(url, headers).post(formBody(params)).build()).execute();
    }

    public Response post(String url, Map<String, String> headers, String body) throws IOException {
        return client.newCall(newRequest(url, headers).post(RequestBody.create(JSON, body)).build()).execute();
    }

    public String getAsString(String url, Map<String, String> headers) throws IOException {
        // Returns the body text whatever the status, so an error page comes back as an ordinary
        // string.
        return client.newCall(newRequest(url, headers).get().build()).execute().body().string();
    }

    private void enqueue(Request request, HDDataCallBack<String> callback) {
        enqueue(request, callback, false);
    }

    /**
     * anyAnswer: every answer, whatever its status, goes to onSuccess.
     */
    private void enqueue(Request request, final HDDataCallBack<String> callback, final boolean anyAnswer) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onError(-1, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body into memory before onSuccess runs.
                if (anyAnswer || response.isSuccessful()) {
                    callback.onSuccess(response.body().string());
                } else {
                    onFailedStatus(response, callback);
                }
            }
        });
    }

    private void onFailedStatus(Response response, HDDataCallBack<String> callback) throws IOException {
        // On 401, the token check is started and the caller learns only that authentication
        // failed; the body is not read.
        if (response.code() == 401) {
            TokenManager.getInstance().checkTokenValid();
            callback.onAuthenticationException();
        } else {
            // Other failures pass on the status code and the body text, for example 404 with the
            // server's error page.
            callback.onError(response.code(), response.body().string());
        }
    }

    private Request.Builder newRequest(String url, Map<String, String> headers) {
        // header() replaces any earlier value with the same name. Because caller headers are set
        // last, a caller's Cookie or User-Agent overrides the defaults.
        Request.Builder builder = new Request.Builder().url(HDUrl.getUrl(url));
        String cookie = getCookie();
        // With no token at all, the request goes out without a Cookie header.
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        builder.header("User-Agent", XUtil.getDefaultUserAgent());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * As XUtil builds it: the saved token, else SESSION=<token content> (then saved as the
     * token), with ";tenantId=" and the tenant when a user is logged in.
     */
    private static String getCookie() {
        TokenPreference preference = TokenPreference.getInstance(HDApplication.getInstance());
        String token = preference.getAllToken();
        // A saved full token takes precedence; the raw token content is consulted only when none
        // is saved.
        if (TextUtils.isEmpty(token)) {
            String tokenContent = preference.getTokenContent();
            if (TextUtils.isEmpty(tokenContent)) {
                return null;
            }
            // Token content "abc" becomes "SESSION=abc", and that string is saved so later calls
            // take the first branch.
            token = "SESSION=" + tokenContent;
            preference.saveAllToken(token);
        }
        EMUser user = HDApplication.getInstance().getLoginUser();
        // The tenant is appended on each call rather than saved. For tenant 42, the result is
        // "SESSION=abc;tenantId=42".
        return user == null ? token : token + ";tenantId=" + user.tenantId;
    }

    private static RequestBody formBody(Map<String, Object> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values pass through String.valueOf, the same as in the form-based postAsync.
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }
}
