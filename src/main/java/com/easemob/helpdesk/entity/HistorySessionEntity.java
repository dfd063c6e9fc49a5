/*
 * Serializable record of one past service session: channel, visitor, queue, agent and time fields,
 * with summary tags as a list and as preformatted detail strings. Writing it with Java
 * serialization also writes the nested EMUser and Summary objects.
 */
package com.easemob.helpdesk.entity;

import com.easemob.helpdesk.mvp.bean.EMUser;

import java.io.Serializable;
import java.util.List;

public class HistorySessionEntity implements Serializable {
    public String recordFileUrl;
    public long techChannelId;
    public String techChannelType;
    public String techChannelName;
    public long chatGroupId;
    public EMUser visitorUser;
    public long tenantId;
    public String serviceSessionId;
    public long queueId;
    public String createDatetime;
    public String comment;
    /**
     * The list implementation and every Summary in it must be serializable whenever this object is
     * written; Summary implements Serializable.
     */
    public List<Summary> summarys;
    public String agentUserId;
    public String agentLastMessageDate;
    public String startDateTime;
    public String stopDateTime;
    public String messageDetail;
    public int messageSeqId;
    public String agentUserNiceName;
    public String enquirySummary;
    public String enquiryDetail;
    public String summarysDetail;
    public String state;
    public int agentUserType;
    public String orginType;
}
