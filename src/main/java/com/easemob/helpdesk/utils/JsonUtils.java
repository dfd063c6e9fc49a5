/*
 * Turns server JSON into entity objects for users, sessions, messages, options, tags, summary ids
 * and comments. Message lists all go through getMessagesFromJson, which builds each item with
 * getMessageFromJson and sorts the items by timestamp. The session and message readers reuse
 * getEMUserFromJson for nested users and MessageUtils for bodies. getMsgAndSessionFromJson is the
 * only method that writes anything, saving progress through HDDBManager. Parse errors are logged
 * and end the loop early.
 */
package com.easemob.helpdesk.utils;

import android.support.v4.util.Pair;

import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.LastSessionEntity;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.entity.OptionEntity;
import com.easemob.helpdesk.entity.SessionEntity;
import com.easemob.helpdesk.entity.UserTag;
import com.easemob.helpdesk.mvp.bean.EMUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answers. Lists come as {"data":[...]}, each item with the entities' field
 * names. Unreadable JSON gives an empty list.
 */
public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Every field is read with opt*, so a missing key gives "" for strings and 0 for numbers. The
     * JSONObject itself must not be null.
     */
    public static EMUser getEMUserFromJson(JSONObject json) {
        EMUser user = new EMUser();
        user.userId = json.optString("userId");
        user.nicename = json.optString("nicename");
        user.username = json.optString("username");
        user.trueName = json.optString("trueName");
        user.avatar = json.optString("avatar");
        user.userType = json.optString("userType");
        user.onLineState = json.optString("onLineState");
        user.mobilePhone = json.optString("mobilePhone");
        user.tenantId = json.optLong("tenantId");
        user.welcomeMessage = json.optString("welcomeMessage");
        user.agentNumber = json.optLong("agentNumber");
        user.maxServiceSessionCount = json.optInt("maxServiceSessionCount");
        user.roles = json.optString("roles");
        user.status = json.optString("status");
        user.lastUpdateDateTime = json.optString("lastUpdateDateTime");
        user.currentOnLineState = json.optString("currentOnLineState");
        user.instanceId = json.optString("instanceId");
        return user;
    }

    /**
     * A session's messages, oldest first. With saveLastSeqId the highest sessionServiceSeqId is
     * stored as the session's last seq id, so the next load asks only for newer messages; the
     * time of the session's first loaded message stays as its start.
     */
    public static List<MessageEntity> getMsgAndSessionFromJson(String sServiceId, String json, boolean saveLastSeqId) {
        // The list is already sorted oldest first, so list.get(0) is the earliest loaded message.
        List<MessageEntity> list = getMessagesFromJson(json);
        // An empty page saves nothing, so the stored entry stays unchanged.
        if (saveLastSeqId && list.size() > 0) {
            // Looks up the entry already stored for this session, if any, by its service session
            // id.
            LastSessionEntity stored = HDDBManager.getInstance().getAllLastSessionEntity().get(sServiceId);
            LastSessionEntity lastSession = new LastSessionEntity();
            lastSession.id = sServiceId;
            // Example: the first load has messages at 100 and 200, so the start is 100. A later
            // load at 300 keeps 100 from the stored entry.
            lastSession.timstamp = stored == null ? list.get(0).timestamp : stored.timstamp;
            for (MessageEntity message : list) {
                // Example: seq ids 7, 9 and 8 store 9, whatever order they arrive in.
                lastSession.lastSeqId = Math.max(lastSession.lastSeqId, message.sessionServiceSeqId);
            }
            HDDBManager.getInstance().saveLastSessionEntity(lastSession);
        }
        return list;
    }

    /**
     * Agent-to-agent messages with the highest chatGroupSeqId among them; ascending puts the
     * oldest first.
     */
    public static Pair<Long, List<MessageEntity>> getAgentMsgsFromJson(String json, boolean ascending) {
        List<MessageEntity> list = getMessagesFromJson(json);
        // Starts at 0, so an empty page gives 0. Seq ids 4, 9 and 6 give 9.
        long lastSeqId = 0;
        for (MessageEntity message : list) {
            lastSeqId = Math.max(lastSeqId, message.chatGroupSeqId);
        }
        // The list arrives ascending, so reversing it puts the newest first. The maximum is taken
        // before the reversal, so it does not depend on the order.
        if (!ascending) {
            Collections.reverse(list);
        }
        return new Pair<Long, List<MessageEntity>>(lastSeqId, list);
    }

    /**
     * An enquiry is the evaluation form sent to the visitor: ext {"ctrlType":"enquiry"}.
     */
    public static boolean isEnquiryMessage(MessageEntity message) {
        // A message with no ext, or with a missing or different ctrlType, is not an enquiry.
        return message.extJson != null && "enquiry".equals(message.extJson.optString("ctrlType"));
    }

    public static List<SessionEntity> getSessionsFromJson(String json) {
        List<SessionEntity> list = new ArrayList<SessionEntity>();
        try {
            // getJSONArray throws when "data" is missing or is not an array; the catch then
            // returns an empty list.
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                SessionEntity session = new SessionEntity();
                session.serviceSessionId = item.optString("serviceSessionId");
                session.chatGroupId = item.optLong("chatGroupId");
                session.originType = item.optString("originType");
                session.techChannelId = item.optString("techChannelId");
                session.techChannelName = item.optString("techChannelName");
                session.techChannelType = item.optString("techChannelType");
                session.createDateTime = item.optLong("createDateTime");
                session.hasUnReadMessage = item.optBoolean("hasUnReadMessage");
                session.unReadMessageCount = item.optInt("unReadMessageCount");
                // getJSONObject throws when "user" is missing, which ends the loop. Sessions added
                // before that item stay in the list.
                session.user = getEMUserFromJson(item.getJSONObject("user"));
                session.niceName = session.user.nicename;
                JSONObject last = item.optJSONObject("lastChatMessage");
                // A session with no last message gets a blank MessageEntity, so lastChatMessage is
                // never null.
                session.lastChatMessage = last == null ? new MessageEntity() : getMessageFromJson(last);
                // The summary leaves out device paths. It is null when the body is none of
                // getJSONMsg's types.
                session.lastMsgBody = MessageUtils.getJSONMsg(session.lastChatMessage.body, false);
                list.add(session);
            }
        } catch (JSONException e) {
            EMLog.e(TAG, "getSessionsFromJson:" + e.getMessage());
        }
        return list;
    }

    public static List<OptionEntity> getOptionEntitiesFromJson(String json) {
        List<OptionEntity> list = new ArrayList<OptionEntity>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                OptionEntity option = new OptionEntity();
                option.setOptionId(item.optString("optionId"));
                option.setOptionName(item.optString("optionName"));
                option.setOptionValue(item.optString("optionValue"));
                // A missing tenantId reads as 0; missing strings read as "".
                option.setTenantId(item.optInt("tenantId"));
                option.setCreateDateTime(item.optString("createDateTime"));
                option.setLastUpdateDateTime(item.optString("lastUpdateDateTime"));
                list.add(option);
            }
        } catch (JSONException e) {
            EMLog.e(TAG, "getOptionEntitiesFromJson:" + e.getMessage());
        }
        return list;
    }

    public static List<UserTag> getUserTagsFromJson(String json) {
        List<UserTag> list = new ArrayList<UserTag>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                UserTag tag = new UserTag();
                tag.visitorUserId = item.optString("visitorUserId");
                // A missing userTagId or tenantId reads as 0, and a missing checked reads as
                // false.
                tag.userTagId = item.optInt("userTagId");
                tag.tenantId = item.optInt("tenantId");
                tag.tagName = item.optString("tagName");
                tag.checked = item.optBoolean("checked");
                list.add(tag);
            }
        } catch (JSONException e) {
            EMLog.e(TAG, "getUserTagsFromJson:" + e.getMessage());
        }
        return list;
    }

    /**
     * The summary's category ids as the list that HDDBManager.getCategoryTreeById takes, "3,5".
     */
    public static String getSummaryIds(String json) {
        StringBuilder ids = new StringBuilder();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // A comma goes before every id except the first, so the result has no trailing
                // comma.
                if (i > 0) {
                    ids.append(",");
                }
                // Example: data [3,5] gives "3,5". An item that is not a number throws, leaving
                // only the ids before it, so [3,"x"] gives "3". An empty array gives "".
                ids.append(data.getLong(i));
            }
        } catch (JSONException e) {
            EMLog.e(TAG, "getSummaryIds:" + e.getMessage());
        }
        return ids.toString();
    }

    public static String getComment(String json) {
        try {
            // A missing comment gives "".
            return new JSONObject(json).optString("comment");
        } catch (JSONException e) {
            // Unreadable JSON also gives "", without logging.
            return "";
        }
    }

    private static List<MessageEntity> getMessagesFromJson(String json) {
        List<MessageEntity> list = new ArrayList<MessageEntity>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // getMessageFromJson throws when fromUser or toUser is missing. That ends the
                // loop, but the messages read before it are kept.
                list.add(getMessageFromJson(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            EMLog.e(TAG, "getMessagesFromJson:" + e.getMessage());
        }
        // The sort still runs after a parse error. Collections.sort is stable, so messages with
        // equal timestamps keep the server's order.
        Collections.sort(list, new Comparator<MessageEntity>() {
            @Override
            public int compare(MessageEntity lhs, MessageEntity rhs) {
                // Long.compare avoids the overflow that subtracting two long timestamps could
                // cause.
                return Long.compare(lhs.timestamp, rhs.timestamp);
            }
        });
        return list;
    }

    /**
     * A message from the server has arrived: its status is SUCCESS. An image's localPath is a
     * cache file named from its remote url, where LoadImageTask downloads it.
     */
    private static MessageEntity getMessageFromJson(JSONObject json) throws JSONException {
        MessageEntity message = new MessageEntity();
        message.msgId = json.optString("msgId");
        JSONObject body = json.optJSONObject("body");
        // The body is written back to text and read by MessageUtils. A missing body, or one of an
        // unknown type, leaves body null.
        message.body = body == null ? null : MessageUtils.getMsgFromJson(body.toString());
        // The ext object is kept as is; it is null when absent, which isEnquiryMessage allows for.
        message.extJson = json.optJSONObject("ext");
        message.contentType = json.optString("contentType");
        message.messageType = json.optString("messageType");
        message.timestamp = json.optLong("timestamp");
        message.createDateTime = json.optLong("createDateTime");
        message.sessionServiceId = json.optString("sessionServiceId");
        message.sessionServiceSeqId = json.optLong("sessionServiceSeqId");
        message.chatGroupId = json.optLong("chatGroupId");
        message.chatGroupSeqId = json.optLong("chatGroupSeqId");
        message.tenantId = json.optLong("tenantId");
        message.isServerMsg = json.optBoolean("isServerMsg");
        message.fromUser = getEMUserFromJson(json.getJSONObject("fromUser"));
        message.toUser = getEMUserFromJson(json.getJSONObject("toUser"));
        message.status = MessageEntity.Status.SUCCESS;
        if (message.body instanceof ImageMessageBody) {
            ImageMessageBody imgBody = (ImageMessageBody) message.body;
            // A localPath already present in the body is kept. Only images get a path made here;
            // voice and file bodies are left as read.
            if (imgBody.localPath == null) {
                // Every character other than letters, digits and dots becomes an underscore, so
                // "img/a-1.png" becomes "img_a_1.png". The same url always maps to the same file.
                String name = imgBody.remoteUrl.replaceAll("[^A-Za-z0-9.]", "_");
                imgBody.localPath = new File(HDApplication.getInstance().getCacheDir(), name).getPath();
            }
        }
        return message;
    }
}
