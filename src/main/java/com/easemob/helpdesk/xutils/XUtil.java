/*
 * Builds and sends HTTP requests through the xUtils library for the helpdesk client. Get, Post,
 * Put and Delete each create RequestParams, call setRequestSSL for https addresses, add query,
 * form or body content, and then set a Cookie header and a User-Agent header before handing the
 * request to x.http() and returning its Cancelable. The cookie comes from TokenPreference storage,
 * and when its full value is empty it is rebuilt from the stored session content and saved back,
 * so later calls read it directly. The logged-in user from HDApplication adds a tenantId to the
 * cookie. UpLoadFile and DownloadFile set up the request and send it without the Cookie or
 * User-Agent headers.
 */
package com.easemob.helpdesk.xutils;

import android.os.Build;
import android.text.TextUtils;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.token.TokenPreference;
import com.easemob.helpdesk.utils.CommonUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XUtil {
    private static final String TAG = XUtil.class.getSimpleName();

    /**
     * Built fresh on each call, e.g. version code 42 gives "kefu-Android(42)
     * p:<model>,<manufacturer>"; Get, Post, Put and Delete send it as the User-Agent header.
     */
    public static String getDefaultUserAgent() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("kefu-Android(");
        buffer.append(CommonUtils.getVersionCode(HDApplication.getInstance()));
        buffer.append(") ");
        buffer.append(getDeviceInfo());
        return buffer.toString();

    }

    /**
     * Yields "p:<model>,<manufacturer>" from Build; if an exception is caught it returns whatever
     * was appended before it, possibly an empty string.
     */
    private static String getDeviceInfo() {
        StringBuffer buffer = new StringBuffer();
        try {

            String model = Build.MODEL;
            String brand = Build.MANUFACTURER;

            buffer.append("p:");
            buffer.append(model);
            buffer.append(",");
            buffer.append(brand);

            return buffer.toString();
        } catch (Exception e) {
        }
        return buffer.toString();
    }

    /**
     * 发送get请求
     */
    public static <T> Callback.Cancelable Get(String url,
                                              Map<String, String> map, Callback.CommonCallback<T> callBack) {
        // Passing null headers means only the Cookie and User-Agent headers added inside the full
        // Get are sent.
        return Get(url, null, map, callBack);
    }

    /**
     * 发送get请求，含请求头
     */
    public static <T> Callback.Cancelable Get(String url, Map<String, String> headMaps,
                                              Map<String, String> map, Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        setRequestSSL(params);
        // Each entry becomes a URL query parameter, in the iteration order of the caller's map.
        if (map != null) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }

        // An empty map lets the header loop below run without a null check.
        if (headMaps == null) {
            headMaps = new HashMap<String, String>();
        }

        // Caller headers are added before Cookie and User-Agent, so the fixed headers are added
        // after them.
        Set<Map.Entry<String, String>> headEntries = headMaps.entrySet();
        Iterator<Map.Entry<String, String>> headIterator = headEntries.iterator();
        while (headIterator.hasNext()) {
            Map.Entry<String, String> entry = headIterator.next();
            params.addHeader(entry.getKey(), entry.getValue());
        }

        EMUser user = HDApplication.getInstance().getLoginUser();

        // The stored full cookie value is preferred; when empty, the session content is prefixed
        // with "SESSION=" (stored "abc" becomes "SESSION=abc") and saved as the full value for
        // later requests.
        String token = TokenPreference.getInstance(HDApplication.getInstance()).getAllToken();
        if(TextUtils.isEmpty(token)) {
            String jsessionId = TokenPreference.getInstance(HDApplication.getInstance()).getTokenContent();
            if(!TextUtils.isEmpty(jsessionId)) {
                StringBuffer tokenBuffer = new StringBuffer();
                tokenBuffer.append("SESSION=");
                tokenBuffer.append(jsessionId);

                token = tokenBuffer.toString();
                TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken(token);
            }
        }


        // With a logged-in user the tenant is appended, e.g. "SESSION=abc" and tenant 7 give
        // "SESSION=abc;tenantId=7"; without one the token is sent alone.
        if(user != null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(token);
            buffer.append(";tenantId=");
            buffer.append(user.tenantId);
            params.addHeader("Cookie", buffer.toString());
        }else {
            params.addHeader("Cookie", token);
        }

        params.addHeader("User-Agent", getDefaultUserAgent());


        // The request runs asynchronously; results arrive through callBack, and the returned
        // Cancelable lets the caller abort it.
        Callback.Cancelable send = x.http().get(params, callBack);
        return send;
    }

    /**
     * Sends a POST whose map entries are added as request parameters, with the same cookie and
     * User-Agent steps as Get.
     */
    public static <T> Callback.Cancelable Post(String url,
                                               Map<String, Object> map, Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        setRequestSSL(params);
        if (map != null) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }


        EMUser user = HDApplication.getInstance().getLoginUser();

        String token = TokenPreference.getInstance(HDApplication.getInstance()).getAllToken();
        if(TextUtils.isEmpty(token)) {
            String jsessionId = TokenPreference.getInstance(HDApplication.getInstance()).getTokenContent();
            if(!TextUtils.isEmpty(jsessionId)) {
                StringBuffer tokenBuffer = new StringBuffer();
                tokenBuffer.append("SESSION=");
                tokenBuffer.append(jsessionId);

                token = tokenBuffer.toString();
                TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken(token);
            }
        }

        if(user != null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(token);
            buffer.append(";tenantId=");
            buffer.append(user.tenantId);
            params.addHeader("Cookie", buffer.toString());
        }else {
            params.addHeader("Cookie", token);
        }

        params.addHeader("User-Agent", getDefaultUserAgent());

        Callback.Cancelable send = x.http().post(params, callBack);
        return send;
    }


    /**
     * A null body is replaced by an empty string, so a body is set on every call.
     */
    public static <T> Callback.Cancelable Post(String url,
                                               String bodyContent, Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        setRequestSSL(params);
        if (bodyContent != null) {
            params.setBodyContent(bodyContent);
        } else {
            params.setBodyContent("");
        }

        EMUser user = HDApplication.getInstance().getLoginUser();


        String token = TokenPreference.getInstance(HDApplication.getInstance()).getAllToken();
        if(TextUtils.isEmpty(token)) {
            String jsessionId = TokenPreference.getInstance(HDApplication.getInstance()).getTokenContent();
            if(!TextUtils.isEmpty(jsessionId)) {
                StringBuffer tokenBuffer = new StringBuffer();
                tokenBuffer.append("SESSION=");
                tokenBuffer.append(jsessionId);

                token = tokenBuffer.toString();
                TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken(token);
            }
        }

        if(user != null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(token);
            buffer.append(";tenantId=");
            buffer.append(user.tenantId);
            params.addHeader("Cookie", buffer.toString());
        }else {
            params.addHeader("Cookie", token);
        }

        params.addHeader("User-Agent", getDefaultUserAgent());

        Callback.Cancelable send = x.http().post(params, callBack);
        return send;
    }

    /**
     * Sends a PUT through request(HttpMethod.PUT) with the map entries as request parameters.
     */
    public static <T> Callback.Cancelable Put(String url, Map<String, String> headerMaps,
                                              Map<String, Object> map, Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        setRequestSSL(params);
        if (map != null) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }


        EMUser user = HDApplication.getInstance().getLoginUser();


        String token = TokenPreference.getInstance(HDApplication.getInstance()).getAllToken();
        if(TextUtils.isEmpty(token)) {
            String jsessionId = TokenPreference.getInstance(HDApplication.getInstance()).getTokenContent();
            if(!TextUtils.isEmpty(jsessionId)) {
                StringBuffer tokenBuffer = new StringBuffer();
                tokenBuffer.append("SESSION=");
                tokenBuffer.append(jsessionId);

                token = tokenBuffer.toString();
                TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken(token);
            }
        }

        if(user != null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(token);
            buffer.append(";tenantId=");
            buffer.append(user.tenantId);
            params.addHeader("Cookie", buffer.toString());
        }else {
            params.addHeader("Cookie", token);
        }

        params.addHeader("User-Agent", getDefaultUserAgent());

        Callback.Cancelable send = x.http().request(HttpMethod.PUT, params, callBack);
        return send;
    }


    /**
     * Sends a PUT with a raw string body, using an empty body when bodyContent is null.
     */
    public static <T> Callback.Cancelable Put(String url, String bodyContent, Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        setRequestSSL(params);
        if (bodyContent != null) {
            params.setBodyContent(bodyContent);
        } else {
            params.setBodyContent("");
        }

        EMUser user = HDApplication.getInstance().getLoginUser();


        String token = TokenPreference.getInstance(HDApplication.getInstance()).getAllToken();
        if(TextUtils.isEmpty(token)) {
            String jsessionId = TokenPreference.getInstance(HDApplication.getInstance()).getTokenContent();
            if(!TextUtils.isEmpty(jsessionId)) {
                StringBuffer tokenBuffer = new StringBuffer();
                tokenBuffer.append("SESSION=");
                tokenBuffer.append(jsessionId);

                token = tokenBuffer.toString();
                TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken(token);
            }
        }

        if(user != null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(token);
            buffer.append(";tenantId=");
            buffer.append(user.tenantId);
            params.addHeader("Cookie", buffer.toString());
        }else {
            params.addHeader("Cookie", token);
        }

        params.addHeader("User-Agent", getDefaultUserAgent());

        Callback.Cancelable send = x.http().request(HttpMethod.PUT, params, callBack);
        return send;
    }

    /**
     * Sends a DELETE with no parameters or body, carrying only the Cookie and User-Agent headers.
     */
    public static <T> Callback.Cancelable Delete(String url,
                                                 Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        setRequestSSL(params);


        EMUser user = HDApplication.getInstance().getLoginUser();


        String token = TokenPreference.getInstance(HDApplication.getInstance()).getAllToken();
        if(TextUtils.isEmpty(token)) {
            String jsessionId = TokenPreference.getInstance(HDApplication.getInstance()).getTokenContent();
            if(!TextUtils.isEmpty(jsessionId)) {
                StringBuffer tokenBuffer = new StringBuffer();
                tokenBuffer.append("SESSION=");
                tokenBuffer.append(jsessionId);

                token = tokenBuffer.toString();
                TokenPreference.getInstance(HDApplication.getInstance()).saveAllToken(token);
            }
        }

        if(user != null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(token);
            buffer.append(";tenantId=");
            buffer.append(user.tenantId);
            params.addHeader("Cookie", buffer.toString());
        }else {
            params.addHeader("Cookie", token);
        }

        params.addHeader("User-Agent", getDefaultUserAgent());

        Callback.Cancelable send = x.http().request(HttpMethod.DELETE, params, callBack);
        return send;
    }

    /**
     * 文件上传
     */
    @Deprecated
    public static <T> Callback.Cancelable UpLoadFile(String url,
                                                     Map<String, Object> map, Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        setRequestSSL(params);
        if (map != null) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        // Parameters are sent as a multipart form body instead of a plain form.
        params.setMultipart(true);
        Callback.Cancelable send = x.http().post(params, callBack);
        return send;

    }

    /**
     * 文件下载
     */
    public static <T> Callback.Cancelable DownloadFile(String url,
                                                       String filepath, Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        setRequestSSL(params);
        // Auto resume and the save path tell xUtils to write the response to filepath and continue
        // a partial download when possible.
        params.setAutoResume(true);
        params.setSaveFilePath(filepath);
        Callback.Cancelable send = x.http().get(params, callBack);
        return send;

    }


    /**
     * The prefix check is case-sensitive, so only URIs starting with lowercase "https" get the TLS
     * socket factory; on either exception the trace is printed and the request continues without a
     * factory set here.
     */
    private static void setRequestSSL(RequestParams params) {
        if (params.getUri().startsWith("https")) {
            try {
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLS");
                // null trust managers: use the platform's default certificate validation
                sslContext.init(null, null,
                        new SecureRandom());
                SSLSocketFactory ssfFactory = sslContext.getSocketFactory();
                params.setSslSocketFactory(ssfFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }


    }
}
