/*
 * Converts message bodies between their MessageBody subclasses and JSON text, in both directions.
 * getJSONMsg and getMsgFromJson use the same keys, so a body written with its local path reads
 * back with that path. The ext helpers turn a message's ext object into a string for storage and
 * back again. Parse errors are logged and give null from getMsgFromJson, or a partly filled result
 * from getJSONMsg.
 */
package com.easemob.helpdesk.utils;

import android.text.TextUtils;

import com.easemob.helpdesk.entity.CMDMessageBody;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.MessageBody;
import com.easemob.helpdesk.entity.NormalFileMessageBody;
import com.easemob.helpdesk.entity.TextMessageBody;
import com.easemob.helpdesk.entity.VoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message bodies as JSON, in the server's form: {"type":"txt","msg":...}, {"type":"img",...},
 * {"type":"audio",...}, {"type":"file",...} or {"type":"cmd","action":...}.
 */
public class MessageUtils {
    private static final String TAG = MessageUtils.class.getSimpleName();

    /**
     * withLocalPath also keeps where the body's file lies on this device, as the local store needs.
     */
    public static String getJSONMsg(MessageBody body, boolean withLocalPath) {
        // org.json's put with a null value removes the key, so a null localPath or localUrl is
        // simply left out. On reading it comes back as null.
        JSONObject json = new JSONObject();
        try {
            if (body instanceof TextMessageBody) {
                json.put("type", "txt");
                json.put("msg", ((TextMessageBody) body).getMessage());
            } else if (body instanceof ImageMessageBody) {
                ImageMessageBody imgBody = (ImageMessageBody) body;
                json.put("type", "img");
                json.put("filename", imgBody.fileName);
                json.put("url", imgBody.remoteUrl);
                json.put("imageWidth", imgBody.width);
                json.put("imageHeight", imgBody.height);
                if (withLocalPath) {
                    // Images keep their device path under "localPath". Voice and file bodies use
                    // "localUrl", and getMsgFromJson reads back the same keys.
                    json.put("localPath", imgBody.localPath);
                }
            } else if (body instanceof VoiceMessageBody) {
                VoiceMessageBody voiceBody = (VoiceMessageBody) body;
                json.put("type", "audio");
                json.put("filename", voiceBody.fileName);
                json.put("url", voiceBody.remoteUrl);
                json.put("length", voiceBody.length);
                if (withLocalPath) {
                    json.put("localUrl", voiceBody.localUrl);
                }
            } else if (body instanceof NormalFileMessageBody) {
                NormalFileMessageBody fileBody = (NormalFileMessageBody) body;
                json.put("type", "file");
                json.put("filename", fileBody.fileName);
                json.put("url", fileBody.remoteUrl);
                // The size is written under "file_length", the same key getMsgFromJson reads.
                json.put("file_length", fileBody.fileSize);
                if (withLocalPath) {
                    json.put("localUrl", fileBody.localUrl);
                }
            } else if (body instanceof CMDMessageBody) {
                json.put("type", "cmd");
                json.put("action", ((CMDMessageBody) body).action);
            } else {
                // A null body, or one of any other type, gives null rather than JSON text.
                return null;
            }
        } catch (JSONException e) {
            // After an error the partly filled object is still returned as text.
            EMLog.e(TAG, "getJSONMsg:" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * The body of the type the JSON names, or null for an unknown type or unreadable JSON.
     */
    public static MessageBody getMsgFromJson(String jsonStr) {
        // Null and "" both give null without trying to parse.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A missing type reads as "", which matches no branch and falls through to null.
            String type = json.optString("type");
            if ("txt".equals(type)) {
                return new TextMessageBody(json.optString("msg"));
            } else if ("img".equals(type)) {
                ImageMessageBody imgBody = new ImageMessageBody();
                imgBody.fileName = json.optString("filename");
                imgBody.remoteUrl = json.optString("url");
                imgBody.width = json.optInt("imageWidth");
                imgBody.height = json.optInt("imageHeight");
                // With no "localPath" key this gives null instead of "", which JsonUtils checks to
                // decide whether to build a cache path.
                imgBody.localPath = json.optString("localPath", null);
                return imgBody;
            } else if ("audio".equals(type)) {
                VoiceMessageBody voiceBody = new VoiceMessageBody();
                voiceBody.fileName = json.optString("filename");
                voiceBody.remoteUrl = json.optString("url");
                voiceBody.length = json.optInt("length");
                voiceBody.localUrl = json.optString("localUrl", null);
                return voiceBody;
            } else if ("file".equals(type)) {
                NormalFileMessageBody fileBody = new NormalFileMessageBody();
                fileBody.fileName = json.optString("filename");
                fileBody.remoteUrl = json.optString("url");
                // Missing numeric fields read as 0, and missing strings as "".
                fileBody.fileSize = json.optLong("file_length");
                fileBody.localUrl = json.optString("localUrl", null);
                return fileBody;
            } else if ("cmd".equals(type)) {
                return new CMDMessageBody(json.optString("action"));
            }
        } catch (JSONException e) {
            EMLog.e(TAG, "getMsgFromJson:" + e.getMessage());
        }
        return null;
    }

    /**
     * Null or "" gives null, and so does unreadable text; the failure is not logged.
     */
    public static JSONObject getExtJsonFromString(String extStr) {
        if (TextUtils.isEmpty(extStr)) {
            return null;
        }
        try {
            return new JSONObject(extStr);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The inverse of getExtJsonFromString: a null ext stays null instead of becoming the text
     * "null".
     */
    public static String getStringFromExtJson(JSONObject extJson) {
        return extJson == null ? null : extJson.toString();
    }
}
