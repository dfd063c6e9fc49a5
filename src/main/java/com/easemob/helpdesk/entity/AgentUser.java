/*
 * Mutable session row linking a chat group to its user and last message; the unread flag and
 * unread count are separate fields that nothing here keeps in step.
 */
package com.easemob.helpdesk.entity;

import com.easemob.helpdesk.mvp.bean.EMUser;

public class AgentUser {
    public String serviceSessionId;
    public long chatGroupId;//这个是chatGroup
    public String createDateTime;
    public EMUser user;
    public MessageEntity lastChatMessage;
    public boolean hasUnReadMessage;

    public int unReadMessageCount;
}
