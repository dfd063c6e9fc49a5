/*
 * Plain data holder for a queue: ids, name, two type labels, agent counts and long timestamps.
 */
package com.easemob.helpdesk.entity;

public class AgentQueue {
    public long queueId;
    public long tenantId;
    public String queueName;
    public String queueType;
    public String queueGroupType;
    public int totalAgentCount;
    public int onlineAgentCount;
    public long lastUpdateDateTime;
    public long createDateTime;
}
