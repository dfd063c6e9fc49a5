/*
 * Serializable waiting entry with user name, wait-queue id and creation time, all as strings.
 */
package com.easemob.helpdesk.entity;

import java.io.Serializable;

public class WaitItemEntity implements Serializable{
    public String userName;
    public String userWaitQueueId;
    public String createDateTime;
}
