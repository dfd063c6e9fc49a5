/*
 * Serializable state of one active session: channel fields, user, last message, preview text and
 * unread tracking.
 */
package com.easemob.helpdesk.entity;

import com.easemob.helpdesk.mvp.bean.EMUser;

import java.io.Serializable;

/**
 * 会话中管理对象
 */
public class SessionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

    public String originType;
    public String serviceSessionId;
    public long chatGroupId;
    public String techChannelId;
    public String techChannelName;
    public String techChannelType;
    public String niceName;
    public String lastMsgBody;
    public long createDateTime;
    //技能组的最后一条消息
    public MessageEntity lastChatMessage;
    public EMUser user;
    public boolean hasUnReadMessage;
    /**
     * volatile makes each read and write of the count visible across threads, but a
     * read-modify-write such as ++ is still not atomic.
     */
    public volatile int unReadMessageCount;
}
