/*
 * Turns helpdesk operations into HTTP calls. Nearly every method fills an HDUrl format template
 * with its arguments through String.format and may build a body as a Map or a JSON string. It then
 * hands both to one of the setHttp*DataCallBack helpers at the bottom, which forward to the
 * OkHttpClientManager singleton's async get, post, put or delete, so the server's reply reaches
 * the caller's HDDataCallBack. File and image messages take two steps: an async upload of the
 * local file, then, inside that upload's success callback, a blocking post of a message pointing
 * at the returned uuid and url, which sets msg.status before the caller is told.
 * getShortCutMessageRequest and getLoginResult instead wait for the network and return a string,
 * or null on failure.
 */
package com.easemob.helpdesk.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.entity.NormalFileMessageBody;
import com.easemob.helpdesk.entity.ShortCutEntity;
import com.easemob.helpdesk.entity.TextMessageBody;
import com.easemob.helpdesk.okhttp.OkHttpClientManager;
import com.easemob.helpdesk.utils.EMLog;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Holds no per-request state, so one shared instance can serve every screen. A maintainer adding
 * an endpoint normally adds an HDUrl template plus a thin method here that formats it and calls
 * one of the helper methods near the end of the class.
 */
class EMRequestManager {
    private static final String TAG = EMRequestManager.class.getSimpleName();

    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null reference to an object whose construction it has not yet
     * observed.
     */
    private volatile static EMRequestManager requestManager = null;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private EMRequestManager() {
    }

    /**
     * The first null check skips locking once the instance exists. The second check, made while
     * holding the lock, stops two threads that both saw null from each building an instance. The
     * lock object is the HelpDeskManager class, so it is shared with any other code that
     * synchronizes on that class.
     */
    public static EMRequestManager getInstance() {
        if (requestManager == null) {
            synchronized (HelpDeskManager.class) {
                if (requestManager == null) {
                    requestManager = new EMRequestManager();
                }
            }
        }
        return requestManager;
    }

    /**
     * Starts an async login. The outcome reaches callback through
     * OkHttpClientManager.postLoginAsync rather than the generic post helper used by the other
     * methods, so any login-specific response handling belongs there. callback must be non-null
     * because the validation branch calls it directly.
     */
    public void login(String username, String password, boolean isHiddenLogin, final HDDataCallBack<String> callback) {
        // TextUtils.isEmpty is true for both null and "", so either missing field ends the call
        // here with code -1 and no request is sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(-1, "username or password is null ");
            return;
        }
        Map<String, Object> postBody = new HashMap<>();
        postBody.put("username", username);
        postBody.put("password", password);
        // The flag is sent as the string "true", not a boolean, because the map values are
        // whatever the form encoder turns them into.
        postBody.put("fromMobile", "true");
        // isHiddenLogin only chooses the initial status value sent with the credentials: true
        // gives "Hidden", false gives "Online".
        if (isHiddenLogin) {
            postBody.put("status", "Hidden");
        } else {
            postBody.put("status", "Online");
        }
        OkHttpClientManager.getInstance().postLoginAsync(HDUrl.POST_LOGIN_URL, postBody, callback);
    }

    /**
     * 获取一个月每天的坐席消息数量列表
     */
    public void asynGetCurrentMonthMessageCountByDayList(final HDDataCallBack<String> callback) {
        // Like the other GET wrappers in this class, it passes null for headers, so only the fixed
        // template URL is requested.
        setHttpGetDataCallBack(HDUrl.GET_CurrMonthMessageCountByDayList_URL, null, callback);
    }

    /**
     * 获取当月每天的新服务会话数量列表
     */
    public void asyncGetEveryDayNewServiceSessionCountCurrentMonthList(final HDDataCallBack<String> callback) {
        setHttpGetDataCallBack(HDUrl.GET_EveryDayNewServiceSessionCountCurrentMonthList_URL, null, callback);
    }

    /**
     * @param userId        访客Id
     * @param page          页码
     * @param perPageSize   每页大小
     * @param startTime     开始时间
     * @param stopTime      结束时间
     * @param categoryId    会话分类Id
     * @param categorySubId 会话子分类Id
     * @param callback
     * @deprecated replace by {@link #getHistorySession(String, HDDataCallBack)}
     */
    @Deprecated
    protected void getHistorySessionsByUserId(final String userId, final int page, final int perPageSize, final String startTime, final String stopTime,
                                              final int categoryId, int categorySubId, final HDDataCallBack<String> callback) {
        // The seven arguments are substituted in this exact order, so the template's placeholders
        // must line up with userId, page, perPageSize, startTime, stopTime, categoryId,
        // categorySubId. A mismatch in count or type makes String.format throw before any request
        // is made.
        String strUrl = String.format(HDUrl.GET_HISTORY_SESSION_LIST_URL, userId, page, perPageSize, startTime, stopTime, categoryId, categorySubId);
        setHttpGetDataCallBack(strUrl, null, callback);
    }

    /**
     * @param name      访客用户名
     * @param page      页码
     * @param perPage   每页大小
     * @param startTime 开始时间
     * @param stopTime  结束时间
     * @param ids       坐席技能组列表
     * @param callback
     * @deprecated replace by {@link #getHistorySession(String, HDDataCallBack)}
     */
    @Deprecated
    protected void getHistorySessionsByVisitorName(final String name, final int page, final int perPage, final String startTime, final String stopTime,
                                                   final String ids, final HDDataCallBack<String> callback) {
        String strUrl = String.format(HDUrl.GET_HISTORY_SESSIONS_URL, name, page, perPage, startTime, stopTime, ids);
        // The fully formatted URL, including the visitor name, is logged before the request.
        EMLog.d(TAG, "getHistorySessionsByVisitorName-url:" + strUrl);
        setHttpGetDataCallBack(strUrl, null, callback);
    }

    /**
     * 获取历史会话
     *
     * @param params
     * @param callBack
     */
    protected void getHistorySession(final String params, final HDDataCallBack<String> callBack) {
        // params is pasted into the template as is, so the caller must build and URL-encode the
        // whole query string itself. For example, "page=0&size=10" becomes the template's
        // placeholder value unchanged.
        setHttpGetDataCallBack(String.format(HDUrl.HISTORY_SESSION_URL, params), null, callBack);
    }

    /**
     * 获取坐席列表
     */
    protected void getAgentsRequest(final HDDataCallBack<String> callback) {
        // Plain GET with a fixed URL. The agent list arrives as the raw response string in
        // callback.onSuccess and is parsed by the caller.
        setHttpGetDataCallBack(HDUrl.GET_AGENTS_URL, null, callback);
    }

    /**
     * 获取当前会话列表
     */
    protected void getConversationsRequest(final HDDataCallBack<String> callback) {
        setHttpGetDataCallBack(HDUrl.GET_CURRENT_SESSION_URL, null, callback);
    }

    /**
     * 获取座席closeFlag 和 座席状态
     */
    protected void getTenantsAgentMe(final HDDataCallBack<String> callback) {
        // The reply carries the agent's own settings. putTenantsAgentMe writes to the matching
        // PUT_TENANTS_AGENT_ME endpoint.
        setHttpGetDataCallBack(HDUrl.GET_TENANTS_AGENT_ME, null, callback);
    }

    /**
     * 座席设置自动接入或者手动接入
     */
    protected void putTenantsAgentMe(final Map<String, Object> postBody, final HDDataCallBack<String> callback) {
        // A null map is replaced by an empty one, so the PUT still goes out with the body "{}"
        // rather than failing in the JSONObject constructor.
        Map<String, Object> paramMap = postBody;
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        // This serialization is only used for the debug log. The request body below is built again
        // from the same map, so both strings match.
        String jsonString = new JSONObject(paramMap).toString();
        EMLog.d(TAG, "putTenant jsonString:" + jsonString);
        setHttpPutDataCallBack(HDUrl.PUT_TENANTS_AGENT_ME, new JSONObject(paramMap).toString(), callback);
    }

    /**
     * 为访客创建服务会话
     */
    protected void getCreateSessionService(final String userId, final HDDataCallBack<String> callback) {
        // The visitor's userId is the only value in the URL. The new service session comes back in
        // the response string.
        String strurl = String.format(HDUrl.GET_CREATE_SERVICE_SESSION, userId);

        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 删除等待接入用户
     */
    protected void deleteWaitUser(final String userWaitQueueId, final HDDataCallBack<String> callback) {
        // DELETE with no body. The waiting-queue entry is identified only by the id placed in the
        // URL.
        String strurl = String.format(HDUrl.DELETE_WAIT_USER_URL, userWaitQueueId);
        setHttpDeleteDataCallBack(strurl, callback);
    }

    /**
     * 获取会话的消息
     *
     * @param sServiceId             服务会话Id,不能为空
     * @param lastSeqId              获取大于此编号的消息
     * @param startSessionTimestamp: 会话开始时间戳
     */
    protected void getCurrentSessionMsgs(final String sServiceId, final long lastSeqId, final long startSessionTimestamp, final HDDataCallBack<String> callback) {
        // sServiceId, lastSeqId and startSessionTimestamp fill the template in that order. Passing
        // the last sequence id already held lets the server return only newer messages, so callers
        // can poll by feeding back the highest seqId they received.
        String strurl = String.format(HDUrl.GET_SESSION_MESSAGES, sServiceId, lastSeqId, startSessionTimestamp);
        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 获取座席的消息
     *
     * @param userId   对方座席的用户Id
     * @param callback
     */
    protected void getAgentsMsgs(final String userId, final HDDataCallBack<String> callback) {
        // Only the other agent's userId is needed. Marking those messages read is a separate call
        // to asyncSetAgentMsgMarkTag.
        String strurl = String.format(HDUrl.GET_AGENTS_MESSAGES_NEW, userId);
        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 设置座席消息的已读标志,标记为已读
     *
     * @param userId    对方座席的用户Id
     * @param lastSeqId 标记到此编号的消息
     * @param callback
     */
    protected void asyncSetAgentMsgMarkTag(final String userId, final long lastSeqId, final HDDataCallBack<String> callback) {
        // The other agent's id goes in the URL while lastSeqId travels in the body. Everything up
        // to that sequence number is marked read, so passing a smaller value than already marked
        // does not advance the mark.
        String strurl = String.format(HDUrl.POST_AGENTMSGS_MARKTAG_URL, userId);
        Map<String, Object> msgBody = new HashMap<>();
        msgBody.put("lastSeqId", lastSeqId);
        // Uses the Map overload of the post helper, so how the body is encoded is up to
        // OkHttpClientManager.postAsync, not a JSON string built here.
        setHttpPostDataCallBack(strurl, null, msgBody, callback);
    }

    /**
     * @param sessionServiceId  服务会话Id
     * @param remoteAgentUserId 目标坐席Id
     * @param callback
     */
    protected void transferSession(final String sessionServiceId, final String remoteAgentUserId, final HDDataCallBack<String> callback) {
        // No URL parameters: the session and target agent are both sent as body fields, with the
        // keys serviceSessionId and remoteAgentUserId that the server expects.
        Map<String, Object> msgBody = new HashMap<String, Object>();
        msgBody.put("serviceSessionId", sessionServiceId);
        msgBody.put("remoteAgentUserId", remoteAgentUserId);
        setHttpPostDataCallBack(HDUrl.POST_TRANSFER_SESSION, null, msgBody, callback);
    }

    protected void setVisitorMsgMarkReadTag(final String visitorId, final long seqId, final HDDataCallBack<String> callback) {
        // Both the visitor id and the sequence id are placed in the URL. The post carries a null
        // body map, so nothing is sent in the body.
        String strurl = String.format(HDUrl.POST_SESSION_MSG_MARKREADTAG_URL, visitorId, seqId);
        EMLog.d(TAG, "setVisitorMsgMarkReadTag-url:" + strurl);
        setHttpPostDataCallBack(strurl, null, null, callback);
    }

    /**
     * Downloads remoteUrl into localPathName asynchronously, reporting through callback.
     */
    protected void downloadFile(final String localPathName, String remoteUrl, final HDDataCallBack<String> callback) {
        // A null or empty remoteUrl never reaches the network. It goes straight to the else
        // branch, which calls callback without a null check.
        if (remoteUrl != null && remoteUrl.length() > 0) {
            String strUrl = remoteUrl;
            // Anything not starting with "http" (so "https" URLs are also left alone) is treated
            // as a server-relative path. For example, "/files/a.png" becomes HDUrl.getBaseUrl() +
            // "/files/a.png", so relative paths must begin with "/" unless the base URL ends with
            // one.
            if (!strUrl.startsWith("http")) {
                strUrl = HDUrl.getBaseUrl() + remoteUrl;
            }
            EMLog.d(TAG, "remoteUrl:" + strUrl + ",localPath:" + localPathName);
            OkHttpClientManager.getInstance().downloadAsync(strUrl, localPathName, callback);
        } else {
            callback.onError(-1, "invalid remoteUrl");
        }
    }

    /**
     * 发送文件
     *
     * @param msg
     * @param callback
     */
    protected void sendAgentFileMessageHttp(final MessageEntity msg, final HDDataCallBack<String> callback) {
        // Sends a file to another agent. The cast requires msg.body to be a NormalFileMessageBody,
        // and a different body type throws ClassCastException before any callback runs. msg itself
        // is mutated later: its status becomes SUCCESS or FAIL from inside the upload callback.
        File attachment = null;
        NormalFileMessageBody fileBody = (NormalFileMessageBody) msg.body;
        final String filePath = fileBody.getLocalUrl();
        // A null local path leaves attachment null, which the next check treats the same as a file
        // that does not exist on disk.
        if (filePath != null) {
            attachment = new File(filePath);
        }
        if (attachment != null && attachment.exists()) {
            // The length is only read for the debug log. The upload itself streams the File
            // object.
            long fileLength = attachment.length();
            EMLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);
            try {
                // First step: the file is uploaded with the marker "file", and this anonymous
                // callback runs when the upload finishes. The agent message is only sent from its
                // onSuccess, so a failed upload never produces a message.
                OkHttpClientManager.getInstance().postAsync(HDUrl.UPLOAD_FILE_URL, new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        EMLog.d(TAG, "send file:" + value);
                        try {
                            // The upload reply must contain fileName, uuid and url. getString
                            // throws JSONException for any missing key, which marks the message
                            // FAIL in the first catch below.
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            String url = jsonObj.getString("url");

                            // The agent-message body references the uploaded file by its uuid and
                            // server url rather than carrying the file again.
                            Map<String, Object> msgBody = new HashMap<String, Object>();
                            msgBody.put("uuid", mediaId);
                            msgBody.put("url", url);
                            msgBody.put("type", "file");
                            msgBody.put("filename", fileName);
                            // The recipient is msg.toUser.userId. A null toUser throws
                            // NullPointerException here, which only the final catch-all handles.
                            String reqUrl = String.format(HDUrl.SEND_AGENT_MESSAGE_URL, msg.toUser.userId);
                            // Second step, a blocking post performed inside the upload callback.
                            // It waits for the response on whichever thread delivered onSuccess,
                            // and a network failure surfaces as the IOException caught below.
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, msgBody);
                            int code = response.code();
                            // Only exactly 200 counts as delivered. Any other status, such as 201
                            // or 500, sets FAIL and reports the code, for example "send msg fail,
                            // statusCode:500".
                            if (code == 200) {
                                //更新消息状态为success
                                msg.status = MessageEntity.Status.SUCCESS;
                                if (callback != null) {
                                    // The caller gets null, not the server reply. It learns of
                                    // success only through the callback and msg.status.
                                    callback.onSuccess(null);
                                }
                            } else {
                                // The status is written on the caller's MessageEntity object
                                // itself, so anything holding the same reference, such as a list
                                // adapter, sees the outcome after redrawing.
                                msg.status = MessageEntity.Status.FAIL;
                                if (callback != null) {
                                    callback.onError(-1, "send msg fail, statusCode:" + code);
                                }
                            }
                        } catch (JSONException e) {
                            // The catches run from most to least specific. Every path that aborts
                            // after the upload succeeded marks the message FAIL and reports code
                            // -1 with the exception message.
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "JSONException:" + e.getMessage());
                            }
                        } catch (IOException e) {
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "IOException:" + e.getMessage());
                            }
                        } catch (Exception e) {
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "Exception:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        // An upload failure is passed on with the uploader's own code and message.
                        // msg.status is not touched on this path, so it keeps whatever value it
                        // had before the send.
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }

                    // The body is empty, so an authentication failure during upload is not passed
                    // on to callback. sendCommentFile, by contrast, forwards it.
                    @Override
                    public void onAuthenticationException() {
                    }
                }, attachment, "file");
            } catch (IOException e) {
                // Reached when postAsync throws while starting the upload, before any network
                // callback. No status is set on msg here.
                e.printStackTrace();
                EMLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }
        } else {
            // Missing path or missing file: the caller gets -1 and "file doesn't exist", and no
            // request is made.
            if (callback != null) {
                callback.onError(-1, "file doesn't exist");
            }
        }
    }

    /**
     * 发送图片
     *
     * @param msg
     * @param callback
     */
    protected void sendAgentImageMessageHttp(final MessageEntity msg, final HDDataCallBack<String> callback) {
        // Sends an image to another agent through the same upload-then-post sequence as
        // sendAgentFileMessageHttp. msg.body must be an ImageMessageBody.
        File attachment = null;
        ImageMessageBody imgBody = (ImageMessageBody) msg.body;
        final String filePath = imgBody.localPath;
        // Width and height are copied into finals before the upload so the callback can report the
        // original dimensions in the message body.
        final int width = imgBody.width;
        final int height = imgBody.height;
        if (filePath != null) {
            attachment = new File(filePath);
        }
        if (attachment != null && attachment.exists()) {
            if (imgBody.isSendOriginalImage()) {
                //原图发送
            } else {
                //压缩发送
            }
            // As in the file sender, the length is only used for logging.
            long fileLength = attachment.length();
            EMLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);
            try {
                OkHttpClientManager.getInstance().postAsync(HDUrl.UPLOAD_FILE_URL, new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            String url = jsonObj.getString("url");
                            // Image messages use different keys from file messages: the uploaded
                            // url goes under "thumb" and the uuid under "mediaId". The receiver
                            // distinguishes the two by type "img" versus "file".
                            Map<String, Object> msgBody = new HashMap<String, Object>();
                            msgBody.put("filename", fileName);
                            msgBody.put("type", "img");
                            msgBody.put("thumb", url);
                            msgBody.put("mediaId", mediaId);
                            // The dimensions come from the local body, not from the upload reply.
                            // A body with width and height of 0 therefore sends 0 and 0.
                            msgBody.put("imageWidth", width);
                            msgBody.put("imageHeight", height);
                            String reqUrl = String.format(HDUrl.SEND_AGENT_MESSAGE_URL, msg.toUser.userId);

                            // Blocking post inside the upload callback, with the same threading
                            // caveat as in the file sender.
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, msgBody);

                            int code = response.code();
                            // As elsewhere, only status 200 is success, and the caller receives
                            // null rather than the reply body.
                            if (code == 200) {
                                msg.status = MessageEntity.Status.SUCCESS;
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else {
                                msg.status = MessageEntity.Status.FAIL;
                                if (callback != null) {
                                    callback.onError(-1, "send msg fail,statusCode:" + code);
                                }
                            }
                        } catch (IOException e) {
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "IOException:" + e.getMessage());
                            }
                        } catch (JSONException e) {
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "JSONException:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        // Upload errors are forwarded unchanged and leave msg.status as it was.
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }

                    @Override
                    public void onAuthenticationException() {
                    }
                }, attachment, "file");
            } catch (IOException e) {
                // Covers an IOException thrown while starting the upload. The caller is told with
                // -1.
                e.printStackTrace();
                EMLog.e(TAG, "IOException error:" + e.getMessage());
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(-1, "file doesn't exist");
            }
        }
    }

    /**
     * method to send file message
     *
     * @param msg
     * @param callback
     */
    protected void sendFileMessageHttp(final MessageEntity msg, final HDDataCallBack<String> callback) {
        // Sends a file into a visitor's service session, as opposed to sendAgentFileMessageHttp.
        // fileBody is final because the upload callback reads its size. On success the server's
        // reply string is passed on to the caller.
        File attachment = null;
        final NormalFileMessageBody fileBody = (NormalFileMessageBody) msg.body;
        final String filePath = fileBody.getLocalUrl();
        if (filePath != null) {
            attachment = new File(filePath);
        }
        // Without an existing file nothing is uploaded and the else branch reports "file doesn't
        // exist".
        if (attachment != null && attachment.exists()) {
            long fileLength = attachment.length();
            EMLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);
            try {
                // Upload step. The session message is built only once the server has assigned the
                // file a uuid.
                OkHttpClientManager.getInstance().postAsync(HDUrl.UPLOAD_FILE_URL, new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String value) {
                        EMLog.d(TAG, "send file:" + value);
                        try {
                            // fileName and uuid are required. The server url is read only so that
                            // a reply without "url" still throws and fails the send, because the
                            // value itself is not used.
                            JSONObject jsonObj = new JSONObject(value);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            jsonObj.getString("url");

                            Map<String, Object> msgBody = new HashMap<String, Object>();
                            msgBody.put("filename", fileName);
                            msgBody.put("type", "file");
                            // file_length comes from the local message body, not from the upload
                            // reply.
                            msgBody.put("file_length", fileBody.getFileSize());
                            msgBody.put("secret", "");
                            // The link is rebuilt from the tenant and uuid instead of taken from
                            // the upload reply. For example, tenantId 42 and uuid "abc" give
                            // getBaseUrl() + "/v1/Tenant/42/MediaFiles/abc". toUser must be
                            // non-null or the catch-all below fires.
                            msgBody.put("url", HDUrl.getBaseUrl() + "/v1/Tenant/" + msg.toUser.tenantId + "/MediaFiles/" + mediaId);
                            // ext is only included when present. new JSONObject on the map nests
                            // extJson as an object inside the body.
                            if (msg.extJson != null) {
                                msgBody.put("ext", msg.extJson);
                            }
                            // SEND_MESSAGE_URL is filled with the literal "me" for the sender,
                            // then the visitor's userId and the session id, so
                            // msg.sessionServiceId must be set before sending.
                            String reqUrl = String.format(HDUrl.SEND_MESSAGE_URL, "me", msg.toUser.userId, msg.sessionServiceId);
                            JSONObject messageObject = new JSONObject(msgBody);

                            // Unlike the agent senders, the body is serialized to a JSON string
                            // here and posted through the string overload of post.
                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, messageObject.toString());
                            int code = response.code();
                            if (code == 200) {
                                // The reply body is read once here, before the status change, and
                                // handed to onSuccess so the caller can pick up the server's copy
                                // of the message. A read failure lands in the IOException catch.
                                String result = response.body().string();
                                //更新消息状态为success
                                msg.status = MessageEntity.Status.SUCCESS;
                                if (callback != null) {
                                    //将消息的结果返回回去
                                    callback.onSuccess(result);
                                }
                            } else {
                                // A non-200 answer leaves the body unread and reports the code
                                // with -1.
                                msg.status = MessageEntity.Status.FAIL;
                                if (callback != null) {
                                    callback.onError(-1, "send msg fail, statusCode:" + code);
                                }
                            }
                        } catch (JSONException e) {
                            // Any failure after a successful upload marks FAIL, so a retry has to
                            // upload again from the start.
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "JSONException:" + e.getMessage());
                            }
                        } catch (IOException e) {
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "IOException:" + e.getMessage());
                            }
                        } catch (Exception e) {
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "Exception:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        // Upload failures pass through with their original code, leaving
                        // msg.status untouched.
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }

                    @Override
                    public void onAuthenticationException() {
                    }
                }, attachment, "file");
            } catch (IOException e) {
                // IOException from starting the upload, reported with -1. msg.status is not
                // changed.
                e.printStackTrace();
                EMLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(-1, "file doesn't exist");
            }
        }
    }

    /**
     * 发送图片
     *
     * @param msg
     * @param callback
     */
    protected void sendImageMessageHttp(final MessageEntity msg, final HDDataCallBack<String> callback) {
        // Sends an image into a visitor's service session, mirroring sendFileMessageHttp but with
        // image keys and dimensions. On 200 the caller receives the server's reply string.
        File attachment = null;
        ImageMessageBody imgBody = (ImageMessageBody) msg.body;
        final String filePath = imgBody.localPath;
        // Dimensions are captured before the upload starts because the callback runs later and
        // reads them from these finals.
        final int width = imgBody.width;
        final int height = imgBody.height;
        if (filePath != null) {
            attachment = new File(filePath);
        }
        if (attachment != null && attachment.exists()) {
            if (imgBody.isSendOriginalImage()) {
                //原图发送
            } else {
                //压缩发送
            }
            long fileLength = attachment.length();
            EMLog.d(TAG, "start to send file:" + filePath + " size:" + fileLength);
            try {
                OkHttpClientManager.getInstance().postAsync(HDUrl.UPLOAD_FILE_URL, new HDDataCallBack<String>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The raw upload reply is logged before it is parsed.
                        EMLog.d(TAG, "send img file:" + data);
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            String fileName = jsonObj.getString("fileName");
                            String mediaId = jsonObj.getString("uuid");
                            String url = jsonObj.getString("url");

                            // The keys match sendAgentImageMessageHttp. This variant also adds an
                            // optional ext and is sent to the session endpoint.
                            Map<String, Object> msgBody = new HashMap<String, Object>();
                            msgBody.put("filename", fileName);
                            msgBody.put("type", "img");
                            msgBody.put("thumb", url);
                            msgBody.put("mediaId", mediaId);
                            msgBody.put("imageWidth", width);
                            msgBody.put("imageHeight", height);
                            if (msg.extJson != null) {
                                msgBody.put("ext", msg.extJson);
                            }
                            // Same addressing as sendFileMessageHttp: the literal "me", then the
                            // visitor userId and the session id.
                            String reqUrl = String.format(HDUrl.SEND_MESSAGE_URL, "me", msg.toUser.userId, msg.sessionServiceId);

                            JSONObject messageObject = new JSONObject(msgBody);

                            Response response = OkHttpClientManager.getInstance().post(reqUrl, null, messageObject.toString());

                            int code = response.code();
                            // Only 200 is success. The reply body is read and forwarded, and msg
                            // is marked SUCCESS before the callback runs.
                            if (code == 200) {
                                String result = response.body().string();
                                msg.status = MessageEntity.Status.SUCCESS;
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            } else {
                                msg.status = MessageEntity.Status.FAIL;
                                if (callback != null) {
                                    callback.onError(-1, "send msg fail,statusCode:" + code);
                                }
                            }
                        } catch (IOException e) {
                            // All three catches mark FAIL and report -1, with a prefix naming the
                            // exception type.
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "IOException:" + e.getMessage());
                            }
                        } catch (JSONException e) {
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "JSONException:" + e.getMessage());
                            }
                        } catch (Exception e) {
                            msg.status = MessageEntity.Status.FAIL;
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(-1, "Exception:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        // Upload errors are forwarded as they are, without changing msg.status.
                        if (callback != null) {
                            callback.onError(error, errorMsg);
                        }
                    }

                    @Override
                    public void onAuthenticationException() {
                    }
                }, attachment, "file");
            } catch (IOException e) {
                // IOException when starting the upload is logged and reported with -1.
                e.printStackTrace();
                EMLog.e(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(-1, "file doesn't exist");
            }
        }
    }

    //更新会话的分类信息
    public void putChatCategory(String sessionServerId, int categoryId, int subCategoryId, final HDDataCallBack<String> callback) {
        // The session id goes in the URL. The body uses the key "subcategoryId", with a lowercase
        // c, which the server must expect exactly.
        String strurl = String.format(HDUrl.PUT_CHAT_CATEGORY_URL, sessionServerId);
        Map<String, Object> msgBody = new HashMap<String, Object>();
        msgBody.put("categoryId", categoryId);
        msgBody.put("subcategoryId", subCategoryId);
        setHttpPutDataCallBack(strurl, new JSONObject(msgBody).toString(), callback);
    }

    /**
     * Identical to putUserTagRequestFalse except that "checked" is true. Both send the tag id in
     * the URL and again in the body, so the two must agree.
     */
    protected void putUserTagRequestTrue(String visitorUserId, int userTagId, String tenantId, final HDDataCallBack<String> callback) {
        String strurl = String.format(HDUrl.PUT_USER_TAG, visitorUserId, userTagId);
        Map<String, Object> putBody = new HashMap<>();

        putBody.put("visitorUserId", visitorUserId);
        putBody.put("checked", true);
        putBody.put("tenantId", tenantId);
        putBody.put("userTagId", userTagId);
        setHttpPutDataCallBack(strurl, new JSONObject(putBody).toString(), callback);
    }

    /**
     * Clears the tag by sending checked false to the same URL that putUserTagRequestTrue uses to
     * set it.
     */
    protected void putUserTagRequestFalse(String visitorUserId, int userTagId, String tenantId, final HDDataCallBack<String> callback) {
        String strurl = String.format(HDUrl.PUT_USER_TAG, visitorUserId, userTagId);
        Map<String, Object> putBody = new HashMap<>();

        putBody.put("visitorUserId", visitorUserId);
        putBody.put("checked", false);
        putBody.put("tenantId", tenantId);
        putBody.put("userTagId", userTagId);

        setHttpPutDataCallBack(strurl, new JSONObject(putBody).toString(), callback);
    }

    /*
     * 停止会话请求
     */
    protected void postStopSessionRequest(String userId, String visitorId, final HDDataCallBack<String> callback) {
        // Uses the string-body post helper with a null body, which becomes an empty string. Both
        // ids travel only in the URL.
        String strurl = String.format(HDUrl.POST_STOPSESSION, userId, visitorId);

        setHttpPostDataCallBack(strurl, null, callback);
    }

    /**
     * 获取快捷回复组
     *
     * @param callback 回调
     */
    protected void getShortCutGroupsRequest(final HDDataCallBack<String> callback) {
        // The groups arrive as the raw response string. Messages inside a group are fetched
        // separately with getShortCutMessageRequest.
        String strurl = HDUrl.GET_SHORTCUT_GROUPS_URL;
        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * Unlike the other request methods, this waits for the response and returns it. Call it off
     * the Android main thread. It returns null when getAsString throws IOException, and the
     * exception is only printed.
     */
    protected String getShortCutMessageRequest(long id) {
        String respone = null;
        try {
            respone = OkHttpClientManager.getInstance().getAsString(String.format(HDUrl.GET_SHORTCUT_MESSAGE_URL, id), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return respone;
    }

    /**
     * 删除快捷回复
     *
     * @param groupId 组id
     * @param msgid   消息id
     * @param callback
     */
    protected void deleteShortCutMsgRequest(long groupId, long msgid, final HDDataCallBack<String> callback) {
        // Both the group id and the message id are placed in the URL of the DELETE.
        String strurl = String.format(HDUrl.DELETE_SHORTCUT_MESSAGE, groupId, msgid);
        setHttpDeleteDataCallBack(strurl, callback);
    }

    /**
     * 快捷短语回复
     *
     * @param groupId
     * @param msg
     * @param callback
     */
    protected void addShortCutMsgRequest(long groupId, String msg, final HDDataCallBack<String> callback) {
        // The group id goes in the URL and the text is sent as {"message": msg}. new JSONObject
        // handles escaping of quotes and newlines in msg.
        String strurl = String.format(HDUrl.POST_SHORTCUT_URL, groupId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("message", msg);
        JSONObject jsonBody = new JSONObject(map);
        setHttpPostDataCallBack(strurl, jsonBody.toString(), callback);
    }

    /* 获取用户资料 */
    protected void getUserDetailsRequest(String visitorId, final HDDataCallBack<String> callback) {
        String strurl = String.format(HDUrl.GET_USERDETAILS, visitorId);

        setHttpGetDataCallBack(strurl, null, callback);
    }

    /*
       更新用户资料
     */
    protected void putUserDetailsRequest(String visitorId, Map<String, Object> msgBody, final HDDataCallBack<String> callback) {
        // The map is converted to JSON as given, so the caller decides which profile fields are
        // changed.
        String strurl = String.format(HDUrl.PUT_USERDETAILS, visitorId);

        setHttpPutDataCallBack(strurl, new JSONObject(msgBody).toString(), callback);
    }

    /**
     * 编辑快捷回复
     * @param mesEntyty  快捷回复消息实体
     * @param callback
     */
    protected void updateShortCutMsgRequest(ShortCutEntity mesEntyty, final HDDataCallBack<String> callback) {
        // The group and message ids appear in the URL and again in the body under "groupId" and
        // "shortcutMessageId", so the entity must carry both.
        String url = String.format(HDUrl.PUT_SHORTCUT_URL, mesEntyty.groupId, mesEntyty.shortCutMessageId);
        Map<String, Object> mapbody = new HashMap<String, Object>();
        mapbody.put("tenantId", mesEntyty.tenantId);
        mapbody.put("groupId", mesEntyty.groupId);
        mapbody.put("shortcutMessageId", mesEntyty.shortCutMessageId);
        mapbody.put("message", mesEntyty.message);
        setHttpPutDataCallBack(url, new JSONObject(mapbody).toString(), callback);
    }

    protected void getAllHistoryRequest(int page, int per_page, String beginTime, String endTime, int categoryId, int categorySubId, final HDDataCallBack<String> callback) {
        // Six values fill the template in order: page, per_page, beginTime, endTime, categoryId,
        // categorySubId. The time strings are inserted without encoding.
        String strurl = String.format(HDUrl.GET_ALL_HISTORY, page, per_page, beginTime, endTime, categoryId, categorySubId);

        setHttpGetDataCallBack(strurl, null, callback);
    }

    protected void getUserTagRequest(String visitorId, final HDDataCallBack<String> callback) {
        String strurl = String.format(HDUrl.GET_USERTAG, visitorId);

        setHttpGetDataCallBack(strurl, null, callback);
    }

    protected void getFenLeiOneRequest(final HDDataCallBack<String> callback) {
        String strurl = HDUrl.GET_FENLEIONE;

        setHttpGetDataCallBack(strurl, null, callback);
    }

    protected void getFenLeiTwoRequest(String obtainid, final HDDataCallBack<String> callback) {
        // obtainid is inserted into GET_FENLEITWO as given.
        String strurl = String.format(HDUrl.GET_FENLEITWO, obtainid);

        setHttpGetDataCallBack(strurl, null, callback);
    }

    /* 获取服务中会话数 */
    protected void getSessioningCountRequest(final HDDataCallBack<String> callback) {
        String strurl = HDUrl.GET_SESSIONING_COUNT;

        setHttpGetDataCallBack(strurl, null, callback);
    }

    /* 获取今日消息数 */
    protected void getTodayMessageRequest(final HDDataCallBack<String> callback) {
        String strurl = HDUrl.GET_TODAY_MESSAGE_COUMT;
        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 在线人数
     */
    protected void getCurrentOnlineCountRequest(final HDDataCallBack<String> callback) {
        String strurl = HDUrl.GET_CURRENT_ONLINE_COUNT;
        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 获取今日新对话数
     */
    protected void getTodayNewSessionRequest(final HDDataCallBack<String> callback) {
        String strurl = HDUrl.GET_TODAY_NEW_SESSION_COUNT;
        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 获取新对话数
     */
    protected void getNewSessionCountRequest(final HDDataCallBack<String> callback) {
        String strurl = HDUrl.GET_NEW_SESSION_COUNT;
        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 获取消息数量
     */
    protected void getMessageRequest(final HDDataCallBack<String> callback) {
        String strurl = HDUrl.GET_MESSAGE_COUNT;

        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 判断是否结束服务
     */
    protected void getSessionEndService(String sessionServiceId, final HDDataCallBack<String> callback) {
        // Asks the server about the given session. The answer arrives as the response string for
        // the caller to interpret.
        String strurl = String.format(HDUrl.GET_SESSION_END_SERVICE, sessionServiceId);

        setHttpGetDataCallBack(strurl, null, callback);
    }

    /**
     * 发送消息
     */
    protected void sendAgentTextMessageHttp(MessageEntity message, final HDDataCallBack<String> callback) {
        // Text to another agent is sent as the map {"msg", "type":"txt"} through the map post
        // helper. message.body must be a TextMessageBody, and msg.status is not updated by this
        // method.
        String reqUrl = String.format(HDUrl.SEND_AGENT_MESSAGE_URL, message.toUser.userId);
        EMLog.d(TAG, "sendAgentTextMessageHttp:" + reqUrl);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("msg", ((TextMessageBody) message.body).getMessage());
        params.put("type", "txt");
        setHttpPostDataCallBack(reqUrl, null, params, callback);
    }


    /**
     * Visitor-session text is sent as a JSON string with an optional ext object, addressed the
     * same way as the file and image senders. Status handling is left to the callback's owner.
     */
    protected void sendTxtMessageHttp(MessageEntity message, final HDDataCallBack<String> callback) {
        String reqUrl = String.format(HDUrl.SEND_MESSAGE_URL, "me", message.toUser.userId, message.sessionServiceId);
        Map<String, Object> params = new HashMap<>();
        params.put("msg", ((TextMessageBody) message.body).getMessage());
        params.put("type", "txt");
        if (message.extJson != null) {
            params.put("ext", message.extJson);
        }
        JSONObject messageObject = new JSONObject(params);
        setHttpPostDataCallBack(reqUrl, messageObject.toString(), callback);
    }

    /**
     * 座席设置接单数和状态
     */
    public void putAgentMe(String userId, int maxServiceUserNumber, String status, final HDDataCallBack<String> callback) {
        // userId appears both in the PUT_AGENT_ME URL and in the body. maxServiceUserNumber is
        // sent as a JSON number.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("maxServiceUserNumber", maxServiceUserNumber);
        params.put("status", status);
        setHttpPutDataCallBack(String.format(HDUrl.PUT_AGENT_ME, userId), new JSONObject(params).toString(), callback);
    }

    /**
     * 退出登录
     */
    public void asyncLogout(final HDDataCallBack<String> callback) {
        // Logout is a plain GET with no body. Any local session cleanup has to happen in the
        // callback.
        setHttpGetDataCallBack(HDUrl.GET_LOGOUT, null, callback);
    }

    /**
     * 发送邀请评价
     */
    public void asyncSendEvalInvite(long tenantId, String serviceSessionId, final HDDataCallBack<String> callback) {
        // tenantId fills the template as a long and the session id as a string. The post body is
        // null, which the helper turns into an empty string.
        String reqUrl = String.format(HDUrl.POST_EVAL_INVITE_URL, tenantId, serviceSessionId);
        setHttpPostDataCallBack(reqUrl, null, callback);
    }

    /**
     * 获取会话评价状态
     */
    public void asyncGetEvalStatus(long tenantId, String serviceSessionId, final HDDataCallBack<String> callback) {
        String reqUrl = String.format(HDUrl.GET_EVAL_STATUS_URL, tenantId, serviceSessionId);
        setHttpGetDataCallBack(reqUrl, null, callback);
    }

    /**
     * 获取技能组列表
     *
     * @param callback
     */
    public void asyncGetSkillGroups(final HDDataCallBack<String> callback) {
        setHttpGetDataCallBack(HDUrl.GET_SKILLGROUP_URL, null, callback);
    }

    /**
     * 转移到技能组
     *
     * @param serviceId
     * @param groupId
     * @param callback
     */
    public void asyncPutTransferSkillGroup(String serviceId, long groupId, final HDDataCallBack<String> callback) {
        String reqUrl = String.format(HDUrl.PUT_TRANSFER_SKILLGROUP_URL, serviceId, groupId);
        // Both ids are in the URL and the PUT body is empty, because the helper replaces null with
        // "".
        setHttpPutDataCallBack(reqUrl, null, callback);
    }

    /**
     * 获取租户的配置项
     */
    public void asyncGetTenantOptions(long tenantId, final HDDataCallBack<String> callback) {
        String reqUrl = String.format(HDUrl.GET_TENANT_OPTIONS_URL, tenantId);
        setHttpGetDataCallBack(reqUrl, null, callback);
    }

    /**
     * 获取会话分类信息
     */
    public void asyncGetCategoryTree(long tenantId, final HDDataCallBack<String> callback) {
        String reqUrl = String.format(HDUrl.GET_CATEGORY_TREE_URL, tenantId);
        setHttpGetDataCallBack(reqUrl, null, callback);
    }

    /**
     * 获取会话的总结
     */
    public void asyncGetSessionSummary(long tenantId, String sServiceId, final HDDataCallBack<String> callback) {
        // The same SESSION_SUMMARY_URL serves the GET here and the POST in
        // asyncPostSessionSummary.
        String reqUrl = String.format(HDUrl.SESSION_SUMMARY_URL, tenantId, sServiceId);
        setHttpGetDataCallBack(reqUrl, null, callback);
    }

    /**
     * 提交会话的总结
     */
    public void asyncPostSessionSummary(long tenantId, String sServiceId, String jsonBody, final HDDataCallBack<String> callback) {
        // jsonBody is sent unchanged, so the caller must pass already-serialized JSON.
        String reqUrl = String.format(HDUrl.SESSION_SUMMARY_URL, tenantId, sServiceId);
        setHttpPostDataCallBack(reqUrl, jsonBody, callback);
    }

    /**
     * 获取会话的评论
     */
    public void asyncGetSessionComment(long tenantId, String sServiceId, final HDDataCallBack<String> callback) {
        // Reads comments from the same URL that asyncPostSessionComment and asyncPutSessionComment
        // write to.
        String reqUrl = String.format(HDUrl.SESSION_COMMENT_URL, tenantId, sServiceId);
        setHttpGetDataCallBack(reqUrl, null, callback);
    }

    /**
     * 提交会话的评论
     */
    public void asyncPostSessionComment(long tenantId, String sServiceId, String jsonBody, final HDDataCallBack<String> callback) {
        String reqUrl = String.format(HDUrl.SESSION_COMMENT_URL, tenantId, sServiceId);
        setHttpPostDataCallBack(reqUrl, jsonBody, callback);
    }

    /**
     * 更新会话的评论
     */
    public void asyncPutSessionComment(long tenantId, String sServiceId, String jsonBody, final HDDataCallBack<String> callback) {
        // PUT updates an existing comment. jsonBody is sent unchanged, and null becomes an empty
        // body.
        String reqUrl = String.format(HDUrl.SESSION_COMMENT_URL, tenantId, sServiceId);
        setHttpPutDataCallBack(reqUrl, jsonBody, callback);
    }

    /**
     * 获取im user的需要的数据
     */
    protected void asyncGetImUser(final HDDataCallBack<String> callback) {
        String reqUrl = HDUrl.GET_IM_USER;

        setHttpGetDataCallBack(reqUrl, null, callback);
    }

    /**
     * 预约留言
     *
     * @param jsonBody
     * @param callback
     */
    protected void preSchedule(long tenantId, String tenantUserId, String jsonBody, final HDDataCallBack<String> callback) {
        // The tenant and the tenant user ids go in the URL, and the scheduling details travel in
        // jsonBody unchanged.
        String reqUrl = String.format(HDUrl.POST_PRE_SCHEDULE, tenantId, tenantUserId);
        setHttpPostDataCallBack(reqUrl, jsonBody, callback);
    }

    /**
     * 获取初始化数据
     */
    protected void getInitData(final HDDataCallBack<String> callBack) {
        String reqUrl = HDUrl.GET_INIT_DATA;
        setHttpGetDataCallBack(reqUrl, null, callBack);
    }

    /**
     * 获取问候语开关的状态
     */
    protected void getGreetingMsgAgentEnable(long tenantId, String agentId, final HDDataCallBack<String> callBack) {
        // The option name is derived from the agent id. For example, agentId "a1" yields
        // "GreetingMsgAgentEnable_a1". The GET and PUT methods must use the same prefix so they
        // address the same option.
        String reqUrl = String.format(HDUrl.OPTION_OPTIONNAME, tenantId, "GreetingMsgAgentEnable_" + agentId);
        setHttpGetDataCallBack(reqUrl, null, callBack);
    }

    /**
     * 获取问候语内容
     */
    protected void getGreetingMsgAgentContent(long tenantId, String agentId, final HDDataCallBack<String> callBack) {
        // Content uses the prefix "GreetingMsgAgentContent_", which is kept separate from the
        // enable flag so each option can be read and written on its own.
        String reqUrl = String.format(HDUrl.OPTION_OPTIONNAME, tenantId, "GreetingMsgAgentContent_" + agentId);
        setHttpGetDataCallBack(reqUrl, null, callBack);
    }

    /**
     * 设置问候语开关状态
     */
    protected void putGreetingMsgAgentEnable(long tenantId, String agentId, String jsonBody, final HDDataCallBack<String> callBack) {
        // Writes the switch stored under the same option name that getGreetingMsgAgentEnable
        // reads.
        String reqUrl = String.format(HDUrl.OPTION_OPTIONNAME, tenantId, "GreetingMsgAgentEnable_" + agentId);
        setHttpPutDataCallBack(reqUrl, jsonBody, callBack);
    }

    /**
     * 设置问候语内容
     */
    protected void putGreetingMsgAgentContent(long tenantId, String agentId, String jsonBody, final HDDataCallBack<String> callBack) {
        // Writes the greeting text under the option name that getGreetingMsgAgentContent reads.
        String reqUrl = String.format(HDUrl.OPTION_OPTIONNAME, tenantId, "GreetingMsgAgentContent_" + agentId);
        setHttpPutDataCallBack(reqUrl, jsonBody, callBack);
    }

    /**
     * 告诉服务器已读了新活动
     */
    protected void putFeedinfoRead(String agentId, List<String> activityIds, final HDDataCallBack<String> callBack) {
        // The body is {"status":"read"}, plus "activity_ids" only when the list is non-empty, so a
        // null or empty list sends just the status.
        String reqUrl = HDUrl.USERS_ACTIVITIES;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "read");
            if (activityIds != null && activityIds.size() > 0) {
                // JSONArray copies the list of ids into a JSON array of strings. Any exception
                // while building the object is swallowed, and whatever was added before it is
                // sent.
                jsonObject.put("activity_ids", new JSONArray(activityIds));
            }
        } catch (Exception e) {
        }
        // USERS_ACTIVITIES takes the agent id and a query string. An empty query is passed because
        // this PUT needs no parameters, while getUsersActivities fills that slot.
        setHttpPutDataCallBack(String.format(reqUrl, agentId, ""), jsonObject.toString(), callBack);
    }

    /**
     * 获取服务器的新活动推荐
     */
    protected void getUsersActivities(String agentId, int page, int per_page, String status, final HDDataCallBack<String> callBack) {
        // Builds the query for the shared USERS_ACTIVITIES template. For example, page 1, per_page
        // 20 and status "unread" give "page=1&per_page=20&status=unread". status is not
        // URL-encoded.
        String urlPrams = "page=%d&per_page=%d&status=%s";
        urlPrams = String.format(urlPrams, page, per_page, status);
        String reqUrl = String.format(HDUrl.USERS_ACTIVITIES, agentId, urlPrams);
        setHttpGetDataCallBack(reqUrl, null, callBack);
    }

    protected void getTechChannels(final HDDataCallBack<String> callBack) {
        String reqUrl = HDUrl.TECH_CHANNEL;
        setHttpGetDataCallBack(reqUrl, null, callBack);
    }

    /**
     * 获取USER的等待队列
     *
     * @param params
     * @param callBack
     */
    protected void getUserWaitQueues(String params, final HDDataCallBack<String> callBack) {
        // params becomes the query part of USER_WAIT_QUEUES_URL unchanged, so the caller encodes
        // it.
        String reqUrl = HDUrl.USER_WAIT_QUEUES_URL;
        setHttpGetDataCallBack(String.format(reqUrl, params), null, callBack);
    }

    /**
     * 获取全部通用短语
     */
    protected void getAllPhrase(long tenantId, boolean isBuildChildren, final HDDataCallBack<String> callBack) {
        String reqUrl = HDUrl.ALL_PHRASE_URL;
        // Only tenantId is formatted into the template.
        setHttpGetDataCallBack(String.format(reqUrl, tenantId), null, callBack);
    }

    /**
     * 新增通用短语
     */
    protected void addCommonPhrase(long tenantId, String jsonBody, final HDDataCallBack<String> callBack) {
        // New phrases are posted to the collection URL. The item URL with phraseId is used for
        // update and delete.
        String reqUrl = HDUrl.COMMON_PHRASE_URL;
        setHttpPostDataCallBack(String.format(reqUrl, tenantId), jsonBody, callBack);
    }

    /**
     * 更新通用短语
     */
    protected void updateCommonPhrase(long tenantId, long phraseId, String jsonBody, final HDDataCallBack<String> callBack) {
        String reqUrl = HDUrl.COMMON_PHRASE_ITEM_URL;
        // Update and delete share COMMON_PHRASE_ITEM_URL and differ only in the HTTP verb.
        setHttpPutDataCallBack(String.format(reqUrl, tenantId, phraseId), jsonBody, callBack);
    }

    /**
     * 删除通用短语
     */
    protected void deleteCommonPhrase(long tenantId, long phraseId, final HDDataCallBack<String> callBack) {
        String reqUrl = HDUrl.COMMON_PHRASE_ITEM_URL;
        setHttpDeleteDataCallBack(String.format(reqUrl, tenantId, phraseId), callBack);
    }

    /**
     * 获取登录结果
     */
    protected String getLoginResult(String username, String pwd) {
        // Synchronous form login that returns the server's reply as text. It returns null for
        // empty credentials and for any failure, so callers cannot tell those cases apart and must
        // run it off the main thread.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            return null;
        }
        String result = null;
        // Builds "username=<name>&password=<pwd>&fromMobile=true" with the values URL-encoded.
        StringBuffer params = new StringBuffer();
        //表单提交
        params.append("username").append("=").append(Uri.encode(username)).append("&").append("password").append("=").append(Uri.encode(pwd)).append("&").append("fromMobile").append("=").append("true");
        try {
            // HttpRequestManager posts the form and returns the raw reply bytes. A null result or
            // an encoding error is caught below and leaves result as null.
            byte[] datas = HttpRequestManager.sendPostRequestByForm(HDUrl.POST_LOGIN_URL, params.toString());
            //接收返回的是服务器的信息流，并不是字符串。现在将接收的信息流转换成字符串
            result = new String(datas, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取当前服务会话数量
     */
    protected void getCurrentServiceSessionCount(final HDDataCallBack<String> callBack) {
        // Plain GET with a fixed URL. The count is returned inside the response string.
        setHttpGetDataCallBack(HDUrl.MANAGE_CURRENT_SERVICE_SESSION_COUNT, null, callBack);
    }

    /**
     * 获取今日新服务数量
     */
    protected void getTodayNewServiceSessionCount(final HDDataCallBack<String> callBack) {
        setHttpGetDataCallBack(HDUrl.MANAGE_TO_DAY_NEW_SERVICE_SESSION_COUNT, null, callBack);
    }

    /**
     * 获取当前在线坐席的数量
     */
    protected void getCurrentOnlineAgentCount(final HDDataCallBack<String> callBack) {
        setHttpGetDataCallBack(HDUrl.MANAGE_CURRENT_ONLINE_AGENT_COUNT, null, callBack);
    }

    /**
     * 今日所有坐席接到的消息数量
     */
    protected void getTodayTotalMessageCount(final HDDataCallBack<String> callBack) {
        setHttpGetDataCallBack(HDUrl.MANAGE_TODAY_TOTAL_MESSAGE_COUNT, null, callBack);
    }

    /**
     * 获取坐席当前服务会话数
     */
    protected void getCurrentDayServiceSessionCountGroupByAgent(final HDDataCallBack<String> callBack) {
        // Fetches per-agent counts in a single request. The reply string is parsed by the caller.
        setHttpGetDataCallBack(HDUrl.MANAGE_CURRENT_DAY_SERVICE_SESSION_COUNT_GROUP_BY_AGENT, null, callBack);
    }

    /**
     * 获取租户会话趋势
     */
    protected void getSessionTrend(long tenantId, long startTime, long endTime, String interval, HDDataCallBack<String> callBack) {
        // tenantId is passed twice, first and fifth, so the template's placeholders must match
        // that order: tenantId, startTime, endTime, interval, tenantId.
        String realUrl = String.format(HDUrl.MANAGE_SESSION_TREND, tenantId, startTime, endTime, interval, tenantId);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 获取租户消息趋势
     */
    protected void getMessageTrend(long tenantId, long startTime, long endTime, String interval, HDDataCallBack<String> callBack) {
        // Same argument layout as getSessionTrend, with tenantId filling both the first and the
        // last placeholder.
        String realUrl = String.format(HDUrl.MANAGE_MESSAGE_TREND, tenantId, startTime, endTime, interval, tenantId);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 获取当前服务会话列表
     */
    protected void getManageCurrentSession(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        // urlParams is pasted in after tenantId, so filters and paging come entirely from the
        // caller's pre-built query.
        String realUrl = String.format(HDUrl.MANAGE_CURRENT_SESSION, tenantId, urlParams);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 获取当前服务会话消息列表
     */
    protected void getManageCurrentSessionMsgs(long tenantId, String sessionId, int page, int size, HDDataCallBack<String> callBack) {
        // page and size fill the template after the tenant and session ids, so pages are requested
        // one call at a time.
        String realUrl = String.format(HDUrl.MANAGE_CURRENT_SESSION_MSGS, tenantId, sessionId, page, size);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 获取会话历史
     */
    protected void getManageHistorySession(String urlParams, HDDataCallBack<String> callBack) {
        // The history query is supplied whole by the caller. This mirrors getHistorySession but
        // uses the MANAGE_HISTORY_SESSION template.
        String realUrl = String.format(HDUrl.MANAGE_HISTORY_SESSION, urlParams);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 会话工作量
     */
    protected void getStatisticsWorkload(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        // The statistics methods from here on share one pattern: tenantId, then a caller-built
        // query string, formatted into their own template and fetched by GET.
        String realUrl = String.format(HDUrl.MANAGE_SESSION_WORKLOAD, tenantId, urlParams);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 坐席工作量统计,多坐席统计
     */
    protected void getStatisticsWorkloadAgent(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String realUrl = String.format(HDUrl.MANAGE_WORKLOAD_AGENT, tenantId, urlParams);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 获取工作质量总体
     */
    protected void getStatisticsWorkQualityTotal(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String realUrl = String.format(HDUrl.MANAGE_WORKQUANLITY_TOTAL, tenantId, urlParams);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 获取工作质量坐席明细
     */
    protected void getStatisticWorkQualityAgent(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String realUrl = String.format(HDUrl.MANAGE_WORKQUALITY_AGENT, tenantId, urlParams);
        setHttpGetDataCallBack(realUrl, null, callBack);
    }

    /**
     * 获取访客承载
     */
    protected void getVisitorLoad(String urlParams, HDDataCallBack<String> callBack) {
        // Unlike its neighbours, this takes no tenantId, so only urlParams fills
        // MANAGE_VISITOR_LOAD.
        String url = String.format(HDUrl.MANAGE_VISITOR_LOAD, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取总体工作质量趋势
     */
    protected void getWorkloadTrendTotal(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKLOAD_TREND_TOTAL, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 本日总体工作质量小时分布
     */
    protected void getWorkloadDistHour(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKLOAD_DIST_HOUR, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取总体工作质量明细
     */
    protected void getWorkloadSessionTag(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKLOAD_SESSION_TAG, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取多日总体工作量分布
     */
    protected void getWorkloadDistMessageCount(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKLOAD_DIST_MESSAGECOUNT, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取多日总体工作质量服务时长分布
     */
    protected void getWorkloadDistSessionTime(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKLOAD_DIST_SESSIONTIME, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取工作量访客情况
     */
    protected void getWorkmanDistVisitorMark(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKMAN_DIST_VISITORMARK, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取工作量有效/无效会话分布
     */
    protected void getWorkmanDistEffective(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKMAN_DIST_EFFECTIVE, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取工作量首次响应用时分布
     */
    protected void getWorkmanDistFirstResTime(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKMAN_DIST_FIRSTRESTIME, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取工作量平均响应用时分布
     */
    protected void getWorkmanDistAvgResTime(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_WORKMAN_DIST_AVGRESTIME, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取所有坐席接口
     */
    protected void getManageAgentAll(final HDDataCallBack<String> callBack) {
        // Fixed URL with no parameters. The full agent list comes back in one reply.
        String url = HDUrl.MANAGE_AGENT_ALL;
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取总体访客量统计
     */
    protected void getManageVisitorTotal(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_VISITOR_TOTAL, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取访客趋势统计
     */
    protected void getManageVisitorTrend(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_VISITOR_TREND, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    /**
     * 获取访客分布统计
     */
    protected void getManageVisitorCount(long tenantId, String urlParams, HDDataCallBack<String> callBack) {
        String url = String.format(HDUrl.MANAGE_VISITOR_COUNT, tenantId, urlParams);
        setHttpGetDataCallBack(url, null, callBack);
    }

    protected void getTickets(long tenantId, long projectId, String params, HDDataCallBack<String> callback) {
        // tenantId, projectId and a caller-built query fill TICKETS_URL in that order.
        setHttpGetDataCallBack(String.format(HDUrl.TICKETS_URL, tenantId, projectId, params), null, callback);
    }

    protected void getProjectIds(String tenantId, String params, HDDataCallBack<String> callback) {
        // This takes tenantId as a String, unlike the long used by the other project-scoped
        // methods, because it is formatted straight into the URL.
        setHttpGetDataCallBack(String.format(HDUrl.GET_PROJECT_ID_URL, tenantId, params), null, callback);
    }

    protected void putTicketTask(long tenantId, long projectId, long ticketId, String params, String jsonBody, HDDataCallBack<String> callback) {
        // Both a query string and a JSON body are sent. The three ids locate the item in the URL.
        setHttpPutDataCallBack(String.format(HDUrl.PUT_TICKET_TAKE, tenantId, projectId, ticketId, params), jsonBody, callback);
    }

    protected void deleteTicketAssignee(long tenantId, long projectId, long ticketId, String assigneeId, String params, HDDataCallBack<String> callback) {
        // assigneeId sits in the URL between ticketId and params, so the template needs five
        // placeholders in that order.
        setHttpDeleteDataCallBack(String.format(HDUrl.DEL_TICKET_ASSIGNEE, tenantId, projectId, ticketId, assigneeId, params), callback);
    }

    protected void putTicketStatus(long tenantId, long projectId, long ticketId, String params, String jsonBody, HDDataCallBack<String> callback) {
        setHttpPutDataCallBack(String.format(HDUrl.PUT_TICKET_STATUS, tenantId, projectId, ticketId, params), jsonBody, callback);
    }

    protected void getTicketStatus(long tenantId, long projectId, String params, HDDataCallBack<String> callback) {
        setHttpGetDataCallBack(String.format(HDUrl.GET_TICKET_STATUS, tenantId, projectId, params), null, callback);
    }

    protected void getTicketComments(long tenantId, long projectId, long ticketId, HDDataCallBack<String> callback) {
        setHttpGetDataCallBack(String.format(HDUrl.GET_TICKET_COMMENTS, tenantId, projectId, ticketId), null, callback);
    }

    protected void sendTicketComment(long tenantId, long projectId, long ticketId, String jsonBody, HDDataCallBack<String> callback) {
        // The comment itself is the JSON body. Attachments are uploaded first through
        // sendCommentFile.
        setHttpPostDataCallBack(String.format(HDUrl.TICKET_COMMENT_SEND, tenantId, projectId, ticketId), jsonBody, callback);
    }

    /**
     * Uploads a file for a comment and hands the raw upload reply to callBack unchanged, with no
     * message post afterwards. Unlike the message senders, authentication failures are forwarded
     * to callBack.
     */
    protected void sendCommentFile(String filePath, final HDDataCallBack<String> callBack) {
        File attachment = new File(filePath);
        if (attachment != null && attachment.exists()) {
            try {
                OkHttpClientManager.getInstance().postAsync(HDUrl.UPLOAD_FILE_URL, new HDDataCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if (callBack != null) {
                            callBack.onError(error, errorMsg);
                        }
                    }

                    @Override
                    public void onAuthenticationException() {
                        if (callBack != null) {
                            callBack.onAuthenticationException();
                        }
                    }
                }, attachment, "file");
            } catch (IOException e) {
                e.printStackTrace();
                // + "" keeps the log call from receiving a null message when the exception has
                // none.
                EMLog.e(TAG, e.getMessage() + "");
                if (callBack != null) {
                    callBack.onError(-1, e.getMessage());
                }
            }
        } else {
            if (callBack != null) {
                callBack.onError(-1, "file doesn't exist");
            }
        }
    }

    protected void postSendSmsVerifyCode(Map<String, Object> paramsMap, HDDataCallBack<String> callBack) {
        // These account endpoints all post a caller-built map through the map overload, with no
        // URL parameters.
        setHttpPostDataCallBack(HDUrl.POST_SEND_SMSVERIFYCODE, null, paramsMap, callBack);
    }

    protected void postImgVerifyCode(HDDataCallBack<String> callBack) {
        // Requests an image verification code with a null body map, so all data comes from the
        // fixed URL.
        setHttpPostDataCallBack(HDUrl.POST_IMG_VERIFYCODE, null, null, callBack);
    }

    /**
     * 注册
     *
     * @param paramsMap
     * @param callBack
     */
    protected void postRegister(Map<String, Object> paramsMap, HDDataCallBack<String> callBack) {
        // Registration fields come entirely from paramsMap, and the reply goes back through
        // callBack.
        setHttpPostDataCallBack(HDUrl.POST_REGISTER, null, paramsMap, callBack);
    }

    /**
     * 忘记密码
     *
     * @param paramsMap
     * @param callBack
     */
    protected void forgotPwd(Map<String, Object> paramsMap, HDDataCallBack<String> callBack) {
        setHttpPostDataCallBack(HDUrl.POST_FORGOT, null, paramsMap, callBack);
    }

    /**
     * 设置新密码
     *
     * @param paramsMap
     * @param callBack
     */
    protected void recoveryPassword(Map<String, Object> paramsMap, HDDataCallBack<String> callBack) {
        setHttpPostDataCallBack(HDUrl.POST_RECOVERY_PWD, null, paramsMap, callBack);
    }

    /**
     * Central GET path. headers is passed through unchanged, and the methods in this class pass
     * null.
     */
    protected void setHttpGetDataCallBack(final String paramUrl, Map<String, String> headers, final HDDataCallBack<String> callback) {
        OkHttpClientManager.getInstance().getAsync(paramUrl, headers, callback);
    }

    /**
     * Map overload: the body is the map itself, and OkHttpClientManager.postAsync chooses how to
     * encode it.
     */
    protected void setHttpPostDataCallBack(String paramUrl, Map<String, String> header, Map<String, Object> map, HDDataCallBack<String> callBack) {
        OkHttpClientManager.getInstance().postAsync(paramUrl, header, map, callBack);
    }

    protected void setHttpPostDataCallBack(String paramUrl, String jsonBody, HDDataCallBack<String> callBack) {
        // A null body becomes "", so callers may pass null for endpoints that need only the URL.
        String postBody = jsonBody == null ? "" : jsonBody;
        OkHttpClientManager.getInstance().postAsync(paramUrl, null, postBody, callBack);
    }

    protected void setHttpDeleteDataCallBack(String paramUrl, final HDDataCallBack<String> callBack) {
        // DELETE requests carry no headers and no body.
        OkHttpClientManager.getInstance().deleteAsync(paramUrl, null, callBack);
    }

    protected void setHttpPutDataCallBack(String paramUrl, String jsonBody, final HDDataCallBack<String> callBack) {
        // Same null-to-"" rule as the string post helper, so asyncPutTransferSkillGroup can send a
        // PUT with no body.
        String postBody = jsonBody == null ? "" : jsonBody;
        OkHttpClientManager.getInstance().putAsync(paramUrl, null, postBody, callBack);
    }

    /**
     * Maps an exception to a callback. An HttpException with code 401 calls
     * onAuthenticationException. Any other HttpException, or any other Throwable, calls onError
     * with -1 and the exception message. callBack must be non-null.
     */
    private void parseErrorResult(Throwable ex, final HDDataCallBack<String> callBack) {
        if (ex instanceof HttpException) {
            HttpException httpEx = (HttpException) ex;
            int responseCode = httpEx.getCode();
            String responseMsg = httpEx.getMessage();
            // Only 401 is treated as an authentication failure. For example, 403 falls to
            // onError(-1, message).
            if (responseCode == 401) {
                EMLog.e(TAG, "ex:" + ex.getMessage());
                callBack.onAuthenticationException();
            } else {
                callBack.onError(-1, responseMsg);
            }
        } else {
            callBack.onError(-1, ex.getMessage());
        }
    }

}
