/*
 * Serializable chat message model. It holds enums for direction, status and content type, progress
 * and listened state, ids for the session and chat group, optional JSON extension data, an
 * abstract MessageBody payload, and sender and recipient users. Only the fields are defined here,
 * and other code fills them in.
 */
package com.easemob.helpdesk.entity;

import com.easemob.helpdesk.mvp.bean.EMUser;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageEntity implements Serializable {
	/**
	 * A fixed version id means older serialized messages still load after compatible field
	 * changes, instead of failing on an id mismatch.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * Message direction
     */
    public enum Direct {
        SEND, RECEIVE
    }

    /**
     * 区分是系统消息还是的message,true代表系统消息
     */
    public boolean isServerMsg;

    /**
     * 成功、失败、创建、进行中
     */
    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE, OTHER
    }

    /**
     * 普通|图片|语音|视频|地址信息|文件类型
     */
    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public Type type;

    /**
     * 发送和接收消息的状态
     */
    public Status status;

    /**
     * 文件上传和下载进度
     */
    public int progress;

    //消息发送时间戳
    public long timestamp;

    public String msgId;

    /**
     * message content type
     */
    public String contentType;

    public String messageType;

    //已读未读状态
    public boolean isListened;

    //在一次技能组的唯一id
    public long sessionServiceSeqId;
    public String sessionServiceId;
    public long chatGroupId;
    public long chatGroupSeqId;
    public long tenantId;
    public long createDateTime;

    public JSONObject extJson;

    /**
     * Declared with the abstract type, so the concrete subclass decides how the payload is
     * parceled and serialized.
     */
    public MessageBody body;

    public EMUser toUser;

    public EMUser fromUser;

}
